/*
 * Stand-in for the host platform's form view (kd.bos): only the visibility of its controls.
 */
package kd.bos.form;

public interface IFormView {

    void setVisible(Boolean visible, String... keys);
}
