// Stand-in for the platform API, not the real platform: the kind of a question.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
