// Stand-in for the platform API, not the real platform: how a form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
