/*
 * Stands in for the platform's listener told of hyperlink clicks on a control.
 */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
