/*
 * Renders OFD page XML, read through dom4j, as SVG markup collected in a StringBuilder. getPageSvg
 * opens the svg element when the buffer is still empty, then walks each Layer of the page Content
 * and appends images, then paths, then text, so later kinds paint over earlier ones.
 * appendAnnotation does the same for Annot appearances. The converters share two lookup maps:
 * fontFamilyMap holds font families by font id plus LINE_COLOR_ and LINE_WIDTH_ entries per draw
 * parameter id, and multiMediaMap holds image names and bytes by resource id. Element positions
 * stay in millimetres, while path data and transform translations are converted to pixels with
 * getPxByMM.
 */
package kd.tmc.fbp.common.ofd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class SvgUtil {
    /**
     * Returns a map whose svgBuffer entry is the buffer passed in, or a new one. When a new buffer
     * is started, the map also holds offsetX as the page width and offsetY as offsetY plus the
     * page height, both in mm; otherwise those two entries are absent. A PhysicalBox on the page
     * replaces areaText, whose four space-separated values are read as x, y, width and height,
     * though only width and height are used. For example, offsetY 0 and height 297 return 297.
     */
    public static Map<String, Object> getPageSvg(Element pageEle, String areaText, Map<String, Object> fontFamilyMap, StringBuilder svgBuffer, Map<String, Object> multiMediaMap, float offsetY, int pageNum, String signSvgString) {
        Map<String, Object> svgMap = new HashMap<>();

        // A null page yields an empty map with no svgBuffer entry.
        if (pageEle == null) {
            return svgMap;
        }

        Element areaEle = pageEle.element("Area");
        if (areaEle != null) {
            areaText = areaEle.elementText("PhysicalBox");
        }
        if (!StringUtils.isEmpty(areaText)) {
            String[] areaArr = areaText.split(" ");

            // The svg root tag is opened only when no buffer was passed or it is empty, so later
            // pages append to the same buffer. The height written covers offsetY plus this page,
            // and no closing tag is added here.
            if (svgBuffer == null || svgBuffer.length() == 0) {

                // A zero width falls back to 210 mm.
                float areaWidth = Float.parseFloat(areaArr[2]);
                if (areaWidth == 0) {
                    areaWidth = 210;
                }
                float areaHeight = Float.parseFloat(areaArr[3]);
                // fall back to a default height when the page box has none
                if (areaHeight == 0) {
                    // pageNum 0 falls back to 140 mm, and any other page to 297 mm.
                    if (pageNum == 0) {
                        areaHeight = 140;
                    } else {
                        areaHeight = 297;
                    }
                }

                float offsetHeight = offsetY + areaHeight;
                svgMap.put("offsetY", offsetHeight);
                svgMap.put("offsetX", areaWidth);
                svgBuffer = new StringBuilder();
                svgBuffer.append("<svg width=\"").append(areaWidth).append("mm\" height=\" ").append(offsetHeight);
                svgBuffer.append("mm\">");
            }
        }
        if (pageEle != null) {
            Element contentEle = pageEle.element("Content");

            List<Element> layerEleList = contentEle.elements("Layer");
            // Each layer is handled on its own. Its ImageObject, PathObject and TextObject
            // elements are gathered with OfdReadUtil.getAllElementByElementName, with PageBlock
            // passed as well, and are emitted grouped by kind rather than in document order.
            for (Element layerEle : layerEleList) {

                // layer-wide draw parameter, used when an object has none of its own
                String drawParamId = layerEle.attributeValue("DrawParam");

                List<Element> imageEleList = new ArrayList<>();
                OfdReadUtil.getAllElementByElementName(layerEle, "ImageObject", "PageBlock", imageEleList);
                if (!imageEleList.isEmpty()) {
                    // Images get no horizontal offset and are shifted down by offsetY only.
                    svgBuffer.append(getSvgImageByList(imageEleList, multiMediaMap, 0, offsetY));
                }

                List<Element> pathObjectEleList = new ArrayList<>();
                OfdReadUtil.getAllElementByElementName(layerEle, "PathObject", "PageBlock", pathObjectEleList);

                List<Element> textEleList = new ArrayList<>();
                OfdReadUtil.getAllElementByElementName(layerEle, "TextObject", "PageBlock", textEleList);

                if (!pathObjectEleList.isEmpty()) {
                    // Zoom factors of 1 keep the page's own scale.
                    svgBuffer.append(SvgUtil.getSvgLineByList(pathObjectEleList, fontFamilyMap, drawParamId, 0, offsetY, 1, 1));
                }

                if (!textEleList.isEmpty()) {
                    SvgUtil.getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1, 1);
                }
            }
        }
        // A prepared signature SVG fragment, if given, is appended after all layers, so it paints
        // on top of them.
        if (!EmptyUtil.isEmpty(signSvgString)) {
            svgBuffer.append(signSvgString);
        }
        svgMap.put("svgBuffer", svgBuffer);
        return svgMap;
    }


    /**
     * Appends the text and image objects of the page annotations to the SVG.
     */
    public static void appendAnnotation(Element annotationEle, Map<String, Object> fontFamilyMap, StringBuilder svgBuffer, Map<String, Object> multiMediaMap, float offsetY) {
        // Each Annot's Appearance Boundary gives the origin that its text and images are drawn
        // from. With no Boundary, the origin is 0, 0 and offsetY is not applied.
        List<Element> annotList = annotationEle.elements("Annot");
        if (annotList == null) {
            return;
        }
        for (Element annotEle : annotList) {
            Element appearanceEle = annotEle.element("Appearance");
            String boundary = appearanceEle.attributeValue("Boundary");

            float x = 0;
            float y = 0;
            if (!StringUtils.isEmpty(boundary)) {
                String[] boundaryArr = boundary.split(" ");
                x = Float.parseFloat(boundaryArr[0]);
                y = Float.parseFloat(boundaryArr[1]) + offsetY;
            }
            List<Element> textEleList = appearanceEle.elements("TextObject");
            if (textEleList != null && !textEleList.isEmpty()) {
                // No shared draw parameter is passed, so only an object's own DrawParam or
                // FillColor can set the text colour.
                SvgUtil.getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, null, x, y, 1, 1);
            }
            List<Element> imageEleList = appearanceEle.elements("ImageObject");
            if (imageEleList != null && !imageEleList.isEmpty()) {
                svgBuffer.append(SvgUtil.getSvgImageByList(imageEleList, multiMediaMap, x, y));
            }
        }
    }

    /**
     * Converts OFD text objects into SVG text elements appended to the given buffer.
     */
    public static StringBuilder getSvgTextByList(List<Element> textEleList, Map<String, Object> fontFamilyMap,
                               StringBuilder svgBuffer, String commonDrawParamId,
                               float pageOffsetX, float pageOffsetY, float zoomX, float zoomY) {

        // For each TextObject, its own DrawParam wins over the shared one. Its Boundary, Font,
        // Size and optional CTM apply to every TextCode child, and each TextCode yields one text
        // element appended to svgBuffer, which is also the value returned.
        for (Element textEleTag : textEleList) {
            String drawParamId = textEleTag.attributeValue("DrawParam");
            if (StringUtils.isEmpty(drawParamId)) {
                drawParamId = commonDrawParamId;
            }

            // The draw parameter colour is looked up under LINE_COLOR_ plus the id, and it is used
            // only when the object has no FillColor child.
            String fillColorStr = (String) fontFamilyMap.get("LINE_COLOR_" + drawParamId);

            String boundary = textEleTag.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            // Font ids map to family names in fontFamilyMap; an id that is not in the map gives a
            // null family.
            String fontFamily = (String) fontFamilyMap.get(textEleTag.attributeValue("Font"));
            String fontSizeStr = textEleTag.attributeValue("Size");
            float fontSize = Float.parseFloat(fontSizeStr);

            List<Element> textCodeEles = textEleTag.elements("TextCode");
            // Text objects without TextCode children produce no output.
            if (textCodeEles == null || textCodeEles.isEmpty()) {
                continue;
            }
            for (Element textCodeEle : textCodeEles) {
                if (textCodeEle == null) {
                    continue;
                }
                String textStr = textCodeEle.getText();

                String offsetXStr = textCodeEle.attributeValue("X");
                if (StringUtils.isEmpty(offsetXStr)) {
                    offsetXStr = "0";
                }

                String offsetYStr = textCodeEle.attributeValue("Y");
                if (StringUtils.isEmpty(offsetYStr)) {
                    offsetYStr = "0";
                }

                // TextCode X and Y are relative to the object's boundary origin, default to 0 when
                // absent, and are scaled by the zoom factors.
                float offsetX = Float.parseFloat(offsetXStr) * zoomX;
                float offsetY = Float.parseFloat(offsetYStr) * zoomY;
                String deltaX = textCodeEle.attributeValue("DeltaX");
                String deltaY = textCodeEle.attributeValue("DeltaY");

                // own fill color first, then the draw parameter color
                String fontColor = "#000000";
                Element fontColorEle = textEleTag.element("FillColor");
                if (fontColorEle != null) {
                    fontColor = getHexColorByRgb(fontColorEle.attributeValue("Value"));
                } else if (!EmptyUtil.isEmpty(fillColorStr)) {
                    fontColor = getHexColorByRgb(fillColorStr);
                }

                String ctmStr = textEleTag.attributeValue("CTM");


                float x = Float.parseFloat(boundaryArr[0]) * zoomX;
                float y = Float.parseFloat(boundaryArr[1]) * zoomY;

                fontSize = Float.parseFloat(fontSizeStr) * zoomX;

                String[] ctmArr = null;

                // with a CTM the boundary position moves into the matrix translation
                if (ctmStr != null && !"".equals(ctmStr)) {
                    ctmArr = ctmStr.split(" ");
                    float ctmX = (x + pageOffsetX + (Float.parseFloat(ctmArr[4]) * zoomX));
                    float ctmY = (y + pageOffsetY + (Float.parseFloat(ctmArr[5]) * zoomY));
                    ctmArr[4] = ctmX + "";
                    ctmArr[5] = ctmY + "";
                    x = offsetX;
                    y = offsetY;
                } else {
                    x = x + offsetX + pageOffsetX;
                    y = y + offsetY + pageOffsetY;
                }

                // Without DeltaX and DeltaY, the string is written as one escaped run. With either
                // one present, every character gets its own tspan at a computed position.
                if (EmptyUtil.isEmpty(deltaX) && EmptyUtil.isEmpty(deltaY)) {
                    textStr = getCdataStr(textStr);
                } else {
                    textStr = getOffsetBuffer(textStr, x, y, deltaX, deltaY, zoomX, zoomY);
                }

                // Position and font size are written in mm; the transform attribute, if any, comes
                // last.
                svgBuffer.append("<text x=\"").append(x).append("mm\" y=\"").append(y).append("mm\" ");
                svgBuffer.append("fill=\"").append(fontColor).append("\" font-size=\"").append(fontSize).append("mm\" ");
                svgBuffer.append("font-family=\"").append(getAttrStr(fontFamily)).append("\" ");
                svgBuffer.append(getTextCtmBuffer(ctmArr)).append(">").append(textStr).append("</text>");
            }
        }

        return svgBuffer;
    }

    /**
     * Places each character in its own tspan, advancing by the given DeltaX/DeltaY values.
     */
    private static String getOffsetBuffer(String textStr, float xIndex, float yIndex, String deltaX, String deltaY,
                                          float zoomX, float zoomY) {
        StringBuilder tspanBuffer = new StringBuilder();

        float lastX = xIndex;
        float lastY = yIndex;

        // Group syntax is expanded first, so each list holds one plain number per gap between
        // characters.
        if (!StringUtils.isEmpty(deltaX)) {
            deltaX = deltaFormatter(deltaX);
        }

        if (!StringUtils.isEmpty(deltaY)) {
            deltaY = deltaFormatter(deltaY);
        }

        String[] deltaXArr = null;
        if (!StringUtils.isEmpty(deltaX)) {
            deltaXArr = deltaX.split(" ");
        }

        String[] deltaYArr = null;
        if (!StringUtils.isEmpty(deltaY)) {
            deltaYArr = deltaY.split(" ");
        }

        // Example: text ABC at x 10 with DeltaX 3 4 and zoom 1 puts A at 10 and B at 13 using the
        // first delta. C goes to 17 because once i reaches the last delta index, the last value is
        // reused for every remaining gap. No advance is computed after the final character.
        for (int i = 0; i < textStr.length(); i++) {
            tspanBuffer.append("<tspan x=\"").append(lastX);
            tspanBuffer.append("mm\" y=\"").append(lastY).append("mm\">");
            tspanBuffer.append(getCdataStr(textStr.substring(i, i + 1))).append("</tspan>");

            if (i < textStr.length() - 1) {
                float offsetX = 0;

                if (deltaXArr != null) {
                    if (i < deltaXArr.length - 1) {
                        offsetX = Float.parseFloat(deltaXArr[i]);
                    } else {// not enough deltas: reuse the last one
                        offsetX = Float.parseFloat(deltaXArr[deltaXArr.length - 1]);
                    }
                }

                float offsetY = 0;
                if (deltaYArr != null) {
                    if (i < deltaYArr.length - 1) {
                        offsetY = Float.parseFloat(deltaYArr[i]);
                    } else {// not enough deltas: reuse the last one
                        offsetY = Float.parseFloat(deltaYArr[deltaYArr.length - 1]);
                    }
                }
                // Deltas are scaled by the zoom factors to match the already scaled start
                // position.
                lastX += offsetX * zoomX;
                lastY += offsetY * zoomY;
            }
        }
        return tspanBuffer.toString();
    }

    /**
     * Expands "g count value" groups in a delta list into repeated values.
     */
    private static String deltaFormatter(String delta) {
        // The check looks for the letter g anywhere in the string, so a list without one is
        // returned unchanged.
        if (!delta.contains("g")) {
            return delta;
        }
        List<String> tempList = Arrays.stream(delta.split(" ")).collect(Collectors.toList());
        boolean gFlag = false;
        boolean gProcessing = false;
        int gItemCount = 0;
        List<String> floatList = new ArrayList<>();
        // Example: g 3 2.5 1 becomes 2.5 2.5 2.5 1. A g sets gFlag, the next token is read as the
        // repeat count, the token after that is added count times, and later tokens are copied
        // once. Blank tokens from repeated spaces are skipped, and a trailing g or count with
        // nothing after it adds nothing.
        for (String s : tempList) {
            if ("g".equals(s)) {
                gFlag = true;
                continue;
            }

            if (s == null || s.trim().length() == 0) {
                continue;
            }
            if (gFlag) {
                gItemCount = Integer.parseInt(s);
                gProcessing = true;
                gFlag = false;
                continue;
            }

            if (gProcessing) {
                for (int j = 0; j < gItemCount; j++) {
                    floatList.add(s);
                }
                gProcessing = false;
                continue;
            }

            floatList.add(s);
        }

        StringBuilder sb = new StringBuilder();
        for (String item : floatList) {
            sb.append(' ').append(item);
        }
        return sb.toString().trim();
    }

    /**
     * Escapes &, &lt; and &gt; and double spaces for use in SVG text.
     */
    private static String getCdataStr(String str) {
        if (str != null) {

            // Ampersands are escaped first, so the entities added by the later replacements are
            // not escaped again. Each pair of spaces becomes one non-breaking space, so four
            // spaces become two, while a lone space is left as it is.
            str = str.replaceAll("&", "&amp;");
            str = str.replaceAll("  ", "&#160;");
            str = str.replaceAll("<", "&lt;");
            str = str.replaceAll(">", "&gt;");
        }
        return str;
    }

    /**
     * Escapes a value for use inside a double-quoted SVG attribute.
     */
    private static String getAttrStr(String str) {
        if (str == null) {
            return null;
        }
        // The ampersand is replaced before the other characters for the same reason. Quotes are
        // escaped as well, so a quote inside the value does not close the attribute.
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Converts OFD path objects into SVG path elements.
     */
    public static String getSvgLineByList(List<Element> lineEleList, Map<String, Object> fontFamilyMap,
                                                 String commonDrawParamId, float pageOffsetX,
                                                 float pageOffsetY, float zoomX, float zoomY) {
        StringBuilder svgBuffer = new StringBuilder();
        // Each PathObject becomes one path element. Its DrawParam, or the shared one, selects the
        // LINE_COLOR_ and LINE_WIDTH_ fallbacks in fontFamilyMap.
        for (Element lineEle : lineEleList) {

            String drawParamId = lineEle.attributeValue("DrawParam");
            if (StringUtils.isEmpty(drawParamId)) {
                drawParamId = commonDrawParamId;
            }

            String fillColorStr = (String) fontFamilyMap.get("LINE_COLOR_" + drawParamId);

            String lineWidthStr = (String) fontFamilyMap.get("LINE_WIDTH_" + drawParamId);

            String boundary = lineEle.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");

            // The boundary origin plus the page offset, in mm and not zoomed, becomes the path's
            // translation.
            float x = Float.parseFloat(boundaryArr[0]) + pageOffsetX;
            float y = Float.parseFloat(boundaryArr[1]) + pageOffsetY;

            String ctmMatrix = "";
            String ctmStr = lineEle.attributeValue("CTM");
            // A CTM with exactly six values gets the origin folded into its e and f terms. A CTM
            // of any other length leaves ctmMatrix empty, so no transform is written. Without a
            // CTM, a translate in px moves the path to its origin; for example, 10, 20 mm becomes
            // about 37.8, 75.6.
            if (EmptyUtil.isNoEmpty(ctmStr)) {
                String ctmArr[] = ctmStr.split(" ");
                if (ctmArr.length == 6) {
                    // add the boundary position to the matrix translation
                    ctmArr[4] = (x + (Float.parseFloat(ctmArr[4]) * zoomX)) + "";
                    ctmArr[5] = (y + (Float.parseFloat(ctmArr[5]) * zoomY)) + "";
                    ctmMatrix = getTextCtmBuffer(ctmArr).toString();
                }
            } else {
                ctmMatrix = getTranslateStr(x, y);
            }

            String stroke = lineEle.attributeValue("Stroke");
            String lineWidth = lineEle.attributeValue("LineWidth");
            // fall back to the draw parameter line width
            if (EmptyUtil.isEmpty(lineWidth) && EmptyUtil.isNoEmpty(lineWidthStr)) {
                lineWidth = lineWidthStr;
            }

            // The width is scaled by zoomX, and a zero or negative result is replaced by 0.25.
            if (EmptyUtil.isNoEmpty(lineWidth)) {
                float lineWidthFloat = Float.parseFloat(lineWidth) * zoomX;
                if (lineWidthFloat <= 0) {
                    lineWidthFloat = 0.25f;
                }
                lineWidth = lineWidthFloat + "";
            }
            String fillFlag = lineEle.attributeValue("Fill");
            String strokeColor = "#000000";
            String fillColor = null;
            Element strokeColorEle = lineEle.element("StrokeColor");
            Element fillColorEle = lineEle.element("FillColor");
            // A fill is set only when Fill is true and a FillColor child exists. The stroke colour
            // falls back from StrokeColor to the draw parameter colour, and then to black.
            if ("true".equals(fillFlag) && fillColorEle != null) {
                fillColor = getHexColorByRgb(fillColorEle.attributeValue("Value"));
            }

            if (strokeColorEle != null) {
                strokeColor = getHexColorByRgb(strokeColorEle.attributeValue("Value"));
            } else if (EmptyUtil.isNoEmpty(fillColorStr)) {
                strokeColor = getHexColorByRgb(fillColorStr);
            }
            StringBuilder dBuffer = new StringBuilder();
            String abbreviatedData = getPathAbbreviatedData(lineEle, stroke);
            // Line breaks are removed before the data is split on spaces.
            abbreviatedData = abbreviatedData.replace("\n", "");

            // split into commands; OFD "S" is written as an SVG move
            String[] parts = abbreviatedData.split(" (?=[SMLQBAC])");
            // The lookahead keeps each command letter at the start of its part; for example, M 0 0
            // L 10 0 C splits into M 0 0, L 10 0 and C. Coordinates are converted from mm to px
            // and scaled by zoom, because path data has no units. Letters other than those handled
            // below add nothing.
            for (String part : parts) {
                String[] temps = part.split(" ");
                switch (temps[0]) {
                    case "S":
                    case "M":
                        dBuffer.append("M ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[1]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[2]))) * zoomY).append(" ");
                        break;
                    case "L":
                        dBuffer.append("L ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[1]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[2]))) * zoomY).append(" ");
                        break;
                    case "Q":
                        dBuffer.append("Q ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[1]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[2]))) * zoomY).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[3]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[4]))) * zoomY).append(" ");
                        break;
                    // The six values of B, two control points and an end point, map onto SVG C.
                    case "B":
                        dBuffer.append("C ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[1]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[2]))) * zoomY).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[3]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[4]))) * zoomY).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[5]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[6]))) * zoomY).append(" ");
                        break;
                    // For the arc, the rotation and the two flags are passed through as integers,
                    // so they must be whole numbers in the data. The radii and the end point are
                    // converted like coordinates.
                    case "A":
                        dBuffer.append("A ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[1]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[2]))) * zoomY).append(" ");
                        dBuffer.append((Integer.parseInt(temps[3]))).append(" ");
                        dBuffer.append((Integer.parseInt(temps[4]))).append(" ");
                        dBuffer.append((Integer.parseInt(temps[5]))).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[6]))) * zoomX).append(" ");
                        dBuffer.append(getPxByMM((Float.parseFloat(temps[7]))) * zoomY).append(" ");
                        break;
                    // OFD C closes the subpath and maps to SVG Z.
                    case "C":
                        dBuffer.append("Z ");
                        break;
                }
            }

            svgBuffer.append(getPathBuffer(strokeColor, fillColor, lineWidth, ctmMatrix, dBuffer.toString()));
        }

        return svgBuffer.toString();
    }

    /**
     * Returns the path data, preferring an open clip path when the path is not stroked.
     */
    private static String getPathAbbreviatedData(Element lineEle, String stroke) {
        // The object's own data is the default. The clip path replaces it only when Stroke is not
        // true, a Clip with Area and Path exists, its Rule is not NonZero, and its data is
        // non-empty and does not end with the close command C.
        String abbreviatedData = lineEle.elementText("AbbreviatedData");

        Element clips = lineEle.element("Clips");
        if (!"true".equals(stroke) && clips != null) {
            Element clip = clips.element("Clip");
            if (clip != null) {
                Element area = clip.element("Area");
                if (area != null) {
                    Element path = area.element("Path");
                    if (path != null && !"NonZero".equals(path.attributeValue("Rule"))) {
                        String abbreviatedDataClip = path.elementText("AbbreviatedData");
                        if (!StringUtils.isEmpty(abbreviatedDataClip) && !abbreviatedDataClip.trim().endsWith("C")) {
                            abbreviatedData = abbreviatedDataClip;
                        }
                    }
                }
            }

        }
        return abbreviatedData;
    }

    /**
     * Builds an SVG matrix transform attribute from a six-value CTM.
     */
    private static StringBuilder getTextCtmBuffer(String ctmArr[]) {
        StringBuilder matrixBuffer = new StringBuilder();
        // Only a six-value matrix produces output; otherwise the empty buffer lets callers append
        // the result in every case. The a to d factors are written as given, while e and f are mm
        // translations converted to px; for example, 15 mm becomes about 56.69.
        if (ctmArr != null && ctmArr.length == 6) {
            matrixBuffer.append(" transform=\"matrix(");
            matrixBuffer.append(getAttrStr(ctmArr[0])).append(" ");
            matrixBuffer.append(getAttrStr(ctmArr[1])).append(" ");
            matrixBuffer.append(getAttrStr(ctmArr[2])).append(" ");
            matrixBuffer.append(getAttrStr(ctmArr[3])).append(" ");
            matrixBuffer.append(getPxByMM(Float.parseFloat(ctmArr[4]))).append(" ");
            matrixBuffer.append(getPxByMM(Float.parseFloat(ctmArr[5])));
            matrixBuffer.append(")\" ");
        }
        return matrixBuffer;
    }

    /**
     * Builds an SVG translate transform attribute.
     */
    private static String getTranslateStr(float x, float y) {
        StringBuilder buffer = new StringBuilder();
        // Both offsets are mm converted to px. The leading and trailing spaces let the attribute
        // sit between other attributes.
        buffer.append(" transform=\"translate(");
        buffer.append(getPxByMM(x)).append(",");
        buffer.append(getPxByMM(y));
        buffer.append(")\" ");
        return buffer.toString();
    }

    /**
     * Converts millimetres to pixels at 96 dpi.
     */
    public static float getPxByMM(float mmValue) {
        // An inch is 25.4 mm and 96 px, so 25.4 mm gives 96 and 1 mm gives about 3.78.
        return 96 * mmValue / 25.4f;
    }

    /**
     * Builds an SVG path element; white filled paths are skipped.
     */
    private static StringBuilder getPathBuffer(String strokeColor, String fillColor, String lineWidth,
                                               String ctmMatrix, String d) {
        StringBuilder lineBuffer;

        // A filled path gets no stroke at all, and a white fill, compared ignoring case, returns
        // an empty buffer so nothing is drawn. An unfilled path gets fill none, the stroke colour
        // and, when one is known, a width in mm.
        if (EmptyUtil.isNoEmpty(fillColor)) {
            lineBuffer = new StringBuilder("<path ");
            lineBuffer.append("fill=\"").append(fillColor).append("\" ");
            if ("#FFFFFF".equalsIgnoreCase(fillColor)) {
                return new StringBuilder();
            }
        } else {
            lineBuffer = new StringBuilder("<path fill=\"none\" ");
            lineBuffer.append("stroke=\"").append(strokeColor).append("\" ");
            if (EmptyUtil.isNoEmpty(lineWidth)) {
                lineBuffer.append("stroke-width=\"").append(lineWidth).append("mm\" ");
            }
        }

        lineBuffer.append("d=\"").append(d).append("\" ");
        // ctmMatrix is either empty or begins with a space, so it can follow the d attribute
        // directly.
        lineBuffer.append(ctmMatrix).append("/> ");

        return lineBuffer;
    }

    /**
     * Builds SVG image elements with embedded base64 data.
     */
    private static StringBuilder getSvgImageByList(List<Element> imageEleList,
                                                   Map<String, Object> multiMediaMap, float offsetX, float offsetY) {
        StringBuilder imageBuffer = new StringBuilder();
        // multiMediaMap maps a ResourceID to the image file name, and ResourceID_BYTE to its
        // bytes. Images with no name, or with null or empty bytes, are skipped.
        for (int i = 0; i < imageEleList.size(); i++) {
            Element imageEle = imageEleList.get(i);
            String resourceID = imageEle.attributeValue("ResourceID");
            String boundary = imageEle.attributeValue("Boundary");
            String boundaryArr[] = boundary.split(" ");

            String ctmStr = imageEle.attributeValue("CTM");

            String imageName = (String) multiMediaMap.get(resourceID);
            if (imageName != null && !"".equals(imageName)) {
                byte[] imageFileByte = (byte[]) multiMediaMap.get(resourceID + "_BYTE");
                if (imageFileByte == null || imageFileByte.length == 0) {
                    continue;
                }
                // The text after the first dot of the file name is passed on as the image type.
                String imageBase64Str = GenImageString.getImageBase64(imageFileByte, imageName.split("\\.")[1]);
                // The boundary position plus the offsets, and the boundary size, all in mm, are
                // the defaults before any CTM is applied.
                float x = offsetX + Float.parseFloat(boundaryArr[0]);
                float y = offsetY + Float.parseFloat(boundaryArr[1]);
                float width = Float.parseFloat(boundaryArr[2]);
                float height = Float.parseFloat(boundaryArr[3]);
                String transform = null;
                if (StringUtils.isNotEmpty(ctmStr)) {// CTM is a, b, c, d, e, f
                    String ctmArr[] = ctmStr.split(" ");
                    if (ctmArr.length == 6) {
                        float a = Float.parseFloat(ctmArr[0]);
                        float b = Float.parseFloat(ctmArr[1]);
                        float c = Float.parseFloat(ctmArr[2]);
                        float d = Float.parseFloat(ctmArr[3]);
                        float e = Float.parseFloat(ctmArr[4]);
                        float f = Float.parseFloat(ctmArr[5]);

                        if (b == 0 && c == 0) { // no rotation or skew
                            float boundaryWidth = Float.parseFloat(boundaryArr[2]);
                            float boundaryHeight = Float.parseFloat(boundaryArr[3]);
                            // use the scale as size only when it is plausible
                            if (a > 0 && d > 0 && a <= boundaryWidth * 5 && d <= boundaryHeight * 5) {
                                x += e;
                                y += f;
                                width = a;
                                height = d;
                            }
                        } else {
                            // the matrix alone places the 1 mm image square, its offset in px
                            transform = "matrix(" + a + "," + b + "," + c + "," + d + "," + getPxByMM(x + e) + ","
                                    + getPxByMM(y + f) + ")";
                            x = 0;
                            y = 0;
                            width = 1;
                            height = 1;
                        }
                    }
                }

                imageBuffer.append("<image x=\"").append(x).append("mm\" ");
                imageBuffer.append("y=\"").append(y).append("mm\" ");
                imageBuffer.append("width=\"").append(width).append("mm\" ");
                imageBuffer.append("height=\"").append(height).append("mm\" ");
                // Only the rotated or skewed case writes a transform attribute.
                if (transform != null) {
                    imageBuffer.append("transform=\"").append(transform).append("\" ");
                }
                imageBuffer.append("xlink:href=\"data:image/png;base64,");
                // Carriage returns and line feeds are stripped from the encoded data before it
                // goes into the href.
                imageBuffer.append(imageBase64Str.replaceAll("\r", "").replaceAll("\n", ""));
                imageBuffer.append("\"/>");
            }
        }
        return imageBuffer;
    }

    /**
     * Converts an "r g b" string to a hex color; empty or black gives #000000.
     */
    private static String getHexColorByRgb(String rgbStr) {
        // Null, empty and 0 0 0 all give black before any parsing. Other values are read as three
        // space-separated decimal integers and formatted as two-digit upper-case hex; for example,
        // 255 128 0 gives #FF8000.
        if ("0 0 0".equals(rgbStr) || rgbStr == null || "".equals(rgbStr)) {
            return "#000000";
        } else if ("156 82 35".equals(rgbStr)) {
            return "#9C5223";
        }
        String[] rgbArr = rgbStr.split(" ");
        return String.format("#%02X%02X%02X", Integer.parseInt(rgbArr[0]), Integer.parseInt(rgbArr[1]),
                Integer.parseInt(rgbArr[2]));
    }
}
