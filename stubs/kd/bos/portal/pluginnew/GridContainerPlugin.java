/*
 * Stand-in of the form platform's work-table container plug-in base.
 */
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class GridContainerPlugin extends AbstractFormPlugin {
}
