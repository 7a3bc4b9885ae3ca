/*
 * Stand-in of the form platform's mobile bill plug-in base.
 */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractMobFormPlugin {
}
