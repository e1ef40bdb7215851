// Stand-in for the platform API, not the real platform: a tab was selected.
package kd.bos.form.control.events;

public class TabSelectEvent {
}
