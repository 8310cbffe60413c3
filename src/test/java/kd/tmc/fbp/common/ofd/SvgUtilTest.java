/* SvgUtil turning an OFD page, its paths, texts, images and annotations (small dom4j
 * elements) into SVG text. */
package kd.tmc.fbp.common.ofd;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class SvgUtilTest {

    private static Element xml(String text) throws Exception {
        return DocumentHelper.parseText(text).getRootElement();
    }

    /**
     * Expected positions go through getPxByMM, so the assertions follow SvgUtil's own mm-to-px
     * scale instead of a fixed factor.
     */
    private static String px(float mm) {
        return String.valueOf(SvgUtil.getPxByMM(mm));
    }

    @Test
    void pageGivesSvgWithImageBlockPathTextAndSign() throws Exception {
        Element page = xml("<Page><Area><PhysicalBox>0 0 100 50</PhysicalBox></Area><Content>"
                + "<Layer DrawParam=\"4\"><TextObject Boundary=\"10 20 30 5\" Font=\"3\" Size=\"4\">"
                + "<TextCode X=\"1\" Y=\"2\">A&lt;B</TextCode></TextObject>"
                + "<PageBlock><PathObject Boundary=\"5 6 10 10\" LineWidth=\"0.5\">"
                + "<AbbreviatedData>M 0 0 L 25.4 0 C</AbbreviatedData></PathObject></PageBlock>"
                + "<ImageObject ResourceID=\"9\" Boundary=\"1 2 3 4\"/></Layer></Content></Page>");
        // fonts serves font names by id and line colours as LINE_COLOR_ plus the draw parameter.
        // media maps a resource id to its file name, and the id plus "_BYTE" to its bytes.
        Map<String, Object> fonts = Map.of("3", "Song", "LINE_COLOR_4", "255 0 0");
        Map<String, Object> media = Map.of("9", "pic.png", "9_BYTE", new byte[] {1, 2, 3});
        // The page is given offset 10 and index 1, and "<g/>" is passed to be appended at the very
        // end.
        Map<String, Object> map = SvgUtil.getPageSvg(page, null, fonts, null, media, 10f, 1, "<g/>");
        // offsetY 60 = page height 50 + incoming offset 10; offsetX is the page width of 100. The
        // height attribute keeps a leading space.
        assertEquals(60f, map.get("offsetY"));
        assertEquals(100f, map.get("offsetX"));
        String svg = map.get("svgBuffer").toString();
        assertTrue(svg.startsWith("<svg width=\"100.0mm\" height=\" 60.0mm\">"), svg);
        // y 12 = boundary y 2 + offset 10. The bytes {1, 2, 3} encode to AQID in base64, and the
        // png type follows the file name.
        assertTrue(svg.contains("<image x=\"1.0mm\" y=\"12.0mm\" width=\"3.0mm\" height=\"4.0mm\" "
                + "xlink:href=\"data:image/png;base64,AQID\"/>"), svg);
        // The path inside PageBlock is translated by boundary x 5 and y 6 + 10 = 16, converted to
        // px. C in the data becomes Z, and the red stroke comes from LINE_COLOR_4.
        assertTrue(svg.contains("<path fill=\"none\" stroke=\"#FF0000\" stroke-width=\"0.5mm\" d=\"M 0.0 0.0 L "
                + px(25.4f) + " 0.0 Z \"  transform=\"translate(" + px(5) + "," + px(16) + ")\" /> "), svg);
        // x 11 = boundary 10 + TextCode X 1; y 32 = 20 + Y 2 + offset 10. The escaped &lt; stays
        // escaped in the output.
        assertTrue(svg.contains("<text x=\"11.0mm\" y=\"32.0mm\" fill=\"#FF0000\" font-size=\"4.0mm\" "
                + "font-family=\"Song\" >A&lt;B</text>"), svg);
        assertTrue(svg.endsWith("<g/>"), svg);

        // an empty page box falls back to 210 wide and, on the first page, 140 high
        Element empty = xml("<Page><Area><PhysicalBox>0 0 0 0</PhysicalBox></Area><Content/></Page>");
        // The first page gets height 140 + offset 5 = 145. Page index 2 gives 302, that is 297 +
        // 5, so later pages fall back to a different height.
        Map<String, Object> first = SvgUtil.getPageSvg(empty, null, fonts, null, media, 5f, 0, null);
        assertEquals(145f, first.get("offsetY"));
        assertEquals(210f, first.get("offsetX"));
        assertEquals(302f, SvgUtil.getPageSvg(empty, null, fonts, null, media, 5f, 2, null).get("offsetY"));
    }

    @Test
    void pathFillStrokeWidthMatrixAndClip() throws Exception {
        // A line width of "0" under draw parameter 1 is written as 0.25mm, as the drawn path
        // shows.
        Map<String, Object> fonts = Map.of("LINE_COLOR_1", "0 0 255", "LINE_WIDTH_1", "0");
        String white = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"0 0 1 1\" Fill=\"true\">"
                + "<FillColor Value=\"255 255 255\"/><AbbreviatedData>M 0 0</AbbreviatedData></PathObject>")),
                fonts, "1", 0, 0, 1, 1);
        // A white fill produces no path at all.
        assertEquals("", white);
        String filled = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"0 0 1 1\" Fill=\"true\">"
                + "<FillColor Value=\"0 128 255\"/><AbbreviatedData>M 0 0</AbbreviatedData></PathObject>")),
                fonts, "1", 0, 0, 1, 1);
        // Fill 0 128 255 becomes the hex colour #0080FF.
        assertTrue(filled.startsWith("<path fill=\"#0080FF\" d=\"M 0.0 0.0 \""), filled);
        // the draw parameter gives colour and width (0 becomes 0.25); a CTM takes the position
        String drawn = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"10 20 1 1\" "
                + "CTM=\"1 0 0 1 2 3\"><AbbreviatedData>M 0 0</AbbreviatedData></PathObject>")),
                fonts, "1", 0, 5, 1, 1);
        assertTrue(drawn.contains("stroke=\"#0000FF\" stroke-width=\"0.25mm\""), drawn);
        // The matrix translation is x 12 = boundary 10 + CTM e 2 and y 28 = boundary 20 + CTM f 3
        // + offset 5, both in px.
        assertTrue(drawn.contains("transform=\"matrix(1 0 0 1 " + px(12) + " " + px(28) + ")\""), drawn);
        // an unstroked path takes its open clip outline, a stroked one its own data
        String clip = "<Clips><Clip><Area><Path Rule=\"EvenOdd\"><AbbreviatedData>M 0 0 L 0 0"
                + "</AbbreviatedData></Path></Area></Clip></Clips><AbbreviatedData>M 0 0</AbbreviatedData>";
        String clipped = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"0 0 1 1\">" + clip
                + "</PathObject>")), fonts, "1", 0, 0, 1, 1);
        assertTrue(clipped.contains("d=\"M 0.0 0.0 L 0.0 0.0 \""), clipped);
        String stroked = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"0 0 1 1\" Stroke=\"true\">"
                + clip + "</PathObject>")), fonts, "1", 0, 0, 1, 1);
        assertTrue(stroked.contains("d=\"M 0.0 0.0 \""), stroked);
        // zoomed 2 across and 3 down, curve and arc points scale as move and line points do
        String curved = SvgUtil.getSvgLineByList(List.of(xml("<PathObject Boundary=\"0 0 1 1\"><AbbreviatedData>"
                + "M 1 1 Q 1 1 1 1 B 1 1 1 1 1 1 A 1 1 0 1 0 1 1</AbbreviatedData></PathObject>")), fonts, "1", 0, 0, 2, 3);
        // p is the point (1, 1) scaled by zoom 2 across and 3 down. B is written as C with its
        // three points; the arc's radii scale like a point while rotation and flags 0 1 0 pass
        // unchanged.
        String p = SvgUtil.getPxByMM(1) * 2 + " " + SvgUtil.getPxByMM(1) * 3 + " ";
        assertTrue(curved.contains("d=\"M " + p + "Q " + p + p + "C " + p + p + p + "A " + p + "0 1 0 " + p + "\""), curved);
    }

    @Test
    void textSpacingColourZoomAndAnnotations() throws Exception {
        // g 2 3 stands for "3 3": one tspan per character; own fill colour beats the draw parameter
        Element text = xml("<TextObject Boundary=\"10 20 30 5\" Size=\"2\" DrawParam=\"1\">"
                + "<FillColor Value=\"0 255 0\"/><TextCode X=\"0\" Y=\"1\" DeltaX=\"g 2 3\">ABC</TextCode>"
                + "<TextCode X=\"1\" Y=\"1\">D</TextCode></TextObject>");
        // Zoom is 2 in both directions with no offset, so every boundary and code position
        // doubles.
        String svg = SvgUtil.getSvgTextByList(List.of(text), new HashMap<>(Map.of("LINE_COLOR_1", "1 2 3")),
                new StringBuilder(), null, 0, 0, 2, 2).toString();
        assertTrue(svg.contains("fill=\"#00FF00\""), svg);
        // A sits at x (10 + 0) × 2 = 20; each DeltaX step of 3 zoomed to 6 gives B at 26 and C at
        // 32. y is (20 + 1) × 2 = 42.
        assertTrue(svg.contains("<tspan x=\"20.0mm\" y=\"42.0mm\">A</tspan><tspan x=\"26.0mm\" y=\"42.0mm\">B"
                + "</tspan><tspan x=\"32.0mm\" y=\"42.0mm\">C</tspan>"), svg);
        // each text code gets the zoomed size once
        assertEquals(2, svg.split("font-size=\"4.0mm\"").length - 1, svg);

        // The annotation's Appearance boundary 10 20 is added to its children's positions, and the
        // page offset 100 is added to y.
        Element annots = xml("<PageAnnot><Annot><Appearance Boundary=\"10 20 50 30\">"
                + "<TextObject Boundary=\"1 2 30 5\" Size=\"3\"><TextCode X=\"0\" Y=\"3\">Hi</TextCode></TextObject>"
                + "<ImageObject ResourceID=\"7\" Boundary=\"0 0 5 5\" CTM=\"4 0 0 6 1 1\"/>"
                + "<ImageObject ResourceID=\"8\" Boundary=\"0 0 5 5\"/>"
                + "<ImageObject ResourceID=\"7\" Boundary=\"0 0 5 5\" CTM=\"0 5 -5 0 5 0\"/></Appearance></Annot></PageAnnot>");
        StringBuilder buf = new StringBuilder("<svg>");
        SvgUtil.appendAnnotation(annots, new HashMap<>(), buf, Map.of("7", "a.png", "7_BYTE", new byte[] {1, 2, 3},
                "8", "b.png"), 100f);
        String out = buf.toString();
        // x 11 = 10 + 1; y 125 = 20 + 2 + Y 3 + 100.
        assertTrue(out.contains("<text x=\"11.0mm\" y=\"125.0mm\" fill=\"#000000\" font-size=\"3.0mm\""), out);
        // The CTM 4 0 0 6 1 1 gives width 4 and height 6, with x 10 + 1 = 11 and y 20 + 1 + 100 =
        // 121.
        assertTrue(out.contains("<image x=\"11.0mm\" y=\"121.0mm\" width=\"4.0mm\" height=\"6.0mm\" "), out);
        // a turned image is placed by its matrix alone, from the annotation's corner
        assertTrue(out.contains("<image x=\"0.0mm\" y=\"0.0mm\" width=\"1.0mm\" height=\"1.0mm\" transform=\"matrix("
                + "0.0,5.0,-5.0,0.0," + px(15) + "," + px(120) + ")\" "), out);
        // Resource 8 has no "_BYTE" entry, so only the two images of resource 7 are written.
        assertEquals(2, out.split("<image").length - 1, out);
    }
}
