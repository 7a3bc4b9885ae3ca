/*
 * Stand-in of the payroll base library's flex panel builder: sets the panel's properties in a chain,
 * gathering paddings and margins into one style.
 */
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;

public class SWCFlexPanelAp {

    private SWCFlexPanelAp() {
    }

    public static class Builder {

        private final FlexPanelAp panelAp = new FlexPanelAp();
        private Padding padding;
        private Margin margin;

        public Builder(String key) {
            panelAp.setKey(key);
        }

        public Builder setWrap(boolean wrap) {
            panelAp.setWrap(wrap);
            return this;
        }

        public Builder setDirection(String direction) {
            panelAp.setDirection(direction);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panelAp.setAlignItems(alignItems);
            return this;
        }

        public Builder setFontSize(int fontSize) {
            panelAp.setFontSize(fontSize);
            return this;
        }

        public Builder setGrow(int grow) {
            panelAp.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            panelAp.setShrink(shrink);
            return this;
        }

        public Builder setWidth(String width) {
            panelAp.setWidth(new LocaleString(width));
            return this;
        }

        public Builder setOverflow(String overflow) {
            panelAp.setOverflow(overflow);
            return this;
        }

        public Builder setPaddingTop(String top) {
            padding().setTop(top);
            return this;
        }

        public Builder setPaddingLeft(String left) {
            padding().setLeft(left);
            return this;
        }

        public Builder setPaddingRight(String right) {
            padding().setRight(right);
            return this;
        }

        public Builder setMarginBottom(String bottom) {
            margin().setBottom(bottom);
            return this;
        }

        public FlexPanelAp build() {
            if (padding != null || margin != null) {
                Style style = new Style();
                style.setPadding(padding);
                style.setMargin(margin);
                panelAp.setStyle(style);
            }
            return panelAp;
        }

        private Padding padding() {
            if (padding == null) {
                padding = new Padding();
            }
            return padding;
        }

        private Margin margin() {
            if (margin == null) {
                margin = new Margin();
            }
            return margin;
        }
    }
}
