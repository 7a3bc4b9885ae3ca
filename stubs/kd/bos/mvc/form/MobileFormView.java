/*
 * Stand-in of the form platform's view of a mobile form.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class MobileFormView extends FormView {

    MobileFormView(FormSession session, FormShowParameter parameter, FormView parent, int number, Map<String, Object> definition) {
        super(session, parameter, parent, number, definition);
    }
}
