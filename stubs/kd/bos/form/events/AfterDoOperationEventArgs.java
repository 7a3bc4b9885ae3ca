/*
 * Stand-in of the form platform's after-operation event: its source is the FormOperate.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {

    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }
}
