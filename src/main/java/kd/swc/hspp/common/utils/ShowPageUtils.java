/*
 * Static helpers for form plug-ins. One sets the text of a label, and the other builds a
 * MobileFormShowParameter from a loosely typed map and opens it from the plug-in's view.
 */
package kd.swc.hspp.common.utils;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 页面展示工具
 */
public class ShowPageUtils {

    private ShowPageUtils() {
    }

    /**
     * 设置标签文本
     */
    public static void setLabelValue(IFormView view, String key, String text) {
        // The key must name a label control on the view.
        Label label = view.getControl(key);
        label.setText(text);
    }

    /**
     * 打开移动端页面：formId、showType、_submaintab_（容器标识，用于 InContainer）、customParam、formName（标题）
     */
    @SuppressWarnings("unchecked")
    public static void showMobileForm(Map<String, Object> paramMap, AbstractFormPlugin plugin) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        // Each map entry is cast to the type it is expected to have; a value of another type fails
        // with ClassCastException.
        parameter.setFormId((String) paramMap.get("formId"));
        parameter.getOpenStyle().setShowType((ShowType) paramMap.get("showType"));
        parameter.getOpenStyle().setTargetKey((String) paramMap.get("_submaintab_"));
        Map<String, Object> customParam = (Map<String, Object>) paramMap.get("customParam");
        if (customParam != null) {
            // Each custom parameter is copied one by one; a map with no customParam entry opens
            // the page without any.
            customParam.forEach(parameter::setCustomParam);
        }
        parameter.setCaption((String) paramMap.get("formName"));
        plugin.getView().showForm(parameter);
    }
}
