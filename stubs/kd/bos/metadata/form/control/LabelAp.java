/*
 * Stand-in of the form platform's label metadata: shows its name as text.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    @Override
    public String getType() {
        return "label";
    }
}
