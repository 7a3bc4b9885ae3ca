/*
 * Stand-in of the form platform's image metadata: shows the image named by its image key.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    @Override
    public String getType() {
        return "image";
    }

    public void setImageKey(String imageKey) {
        setProperty("imageKey", imageKey);
    }
}
