// Stand-in for the platform API, not the real platform: the buttons of a question.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel
}
