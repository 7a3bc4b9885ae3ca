/*
 * Stand-in of the payroll base library's label builder: sets the label's properties in a chain,
 * gathering margins into one style.
 */
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;

public class SWCLabelAp {

    private SWCLabelAp() {
    }

    public static class Builder {

        private final LabelAp labelAp = new LabelAp();
        private Margin margin;

        public Builder(String key) {
            labelAp.setKey(key);
        }

        public Builder setFontSize(int fontSize) {
            labelAp.setFontSize(fontSize);
            return this;
        }

        public Builder setForeColor(String foreColor) {
            labelAp.setForeColor(foreColor);
            return this;
        }

        public Builder setName(String name) {
            labelAp.setName(new LocaleString(name));
            return this;
        }

        public Builder setMarginTop(String top) {
            margin().setTop(top);
            return this;
        }

        public Builder setMarginLeft(String left) {
            margin().setLeft(left);
            return this;
        }

        public Builder setMarginRight(String right) {
            margin().setRight(right);
            return this;
        }

        public LabelAp build() {
            if (margin != null) {
                Style style = new Style();
                style.setMargin(margin);
                labelAp.setStyle(style);
            }
            return labelAp;
        }

        private Margin margin() {
            if (margin == null) {
                margin = new Margin();
            }
            return margin;
        }
    }
}
