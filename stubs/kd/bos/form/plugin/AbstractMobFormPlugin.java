/*
 * Stand-in of the form platform's mobile form plug-in base.
 */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
