// Stand-in for the platform API, not the real platform: listens to tab selection.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent e);
}
