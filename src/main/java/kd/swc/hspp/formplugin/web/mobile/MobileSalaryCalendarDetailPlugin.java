package kd.swc.hspp.formplugin.web.mobile;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.EncryCommonUtils;
import kd.swc.hspp.common.utils.ShowPageUtils;

public class MobileSalaryCalendarDetailPlugin extends AbstractMobFormPlugin {

    private static final Log logger = LogFactory.getLog(MobileSalaryCalendarDetailPlugin.class);

    private static final String LABELAP_UNCONFIRM = "labelap_unconfirm";
    private static final String IMAGEAP_UNCONFIRM = "imageap_unconfirm";
    private static final String LABELAP_CONFIRM = "labelap_confirm";
    private static final String IMAGEAP_CONFIRM = "imageap_confirm";
    private static final String FLEXPANELAP_TIME = "flexpanelap_time";
    private static final String FLEXPANELAP_SALARY = "flexpanelap_salary";
    private static final String TEXTFIELD_PARAM = "textfield";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        MobileFormView view = (MobileFormView) e.getSource();
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) view.getFormShowParameter();
        SalaryCalendarModel model = null;

        // The parameter must be present, or toString throws before anything is built. It must hold
        // a SalaryCalendarModel as JSON.
        String modelJson = formShowParameter.getCustomParam("salarycalendarparam").toString();
        // Keeps the caller's full parameter map in the text field. click reads the calendar id,
        // person id, release timestamp and encrypt type back from it.
        this.getModel().setValue(TEXTFIELD_PARAM, formShowParameter.getCustomParams());

        try {
            model = SWCJSONUtils.cast(modelJson, SalaryCalendarModel.class);
            // 创建时间面板
            FlexPanelAp time = createTimePanelAp(FLEXPANELAP_TIME, model);
            // Replaces the form's control that has this key with the generated panel, so the key
            // must match a control on the form.
            this.getView().updateControlMetadata(FLEXPANELAP_TIME, time.createControl());
            FlexPanelAp flexPanelAp = createSalarySlipFlexPanelAp(FLEXPANELAP_SALARY, model);
            this.getView().updateControlMetadata(FLEXPANELAP_SALARY, flexPanelAp.createControl());
        } catch (IOException ex) {
            logger.error("modelJson convert error : " + ex.getMessage());
        }
    }

    // 创建时间面板
    private FlexPanelAp createTimePanelAp(String key, SalaryCalendarModel model) {
        FlexPanelAp time = new FlexPanelAp();
        time.setKey(key);
        // The last entry gets 110px instead of 95px. All other entries share the shorter height.
        if (model.isLast()) {
            time.setHeight(new LocaleString("110px"));
        } else{
            time.setHeight(new LocaleString("95px"));
        }
        time.setWidth(new LocaleString("27px"));
        time.setGrow(0);
        time.setShrink(0);
        time.setWrap(false);
        time.setDirection("column");
        time.setJustifyContent("flex-start");
        time.setAlignItems("center");
        time.setOverflow("hidden");

        //面板上部
        if (model.isShowMonth()) {
            FlexPanelAp top = new FlexPanelAp();
            // Keys carry month and calc count, e.g. month 3, count 2 gives
            // "flexpanelap_month_3_2".
            top.setKey("flexpanelap_month_" + model.getMonth() + "_" + model.getCalCount());
            top.setHeight(new LocaleString("16px"));
            top.setWidth(new LocaleString("27px"));
            top.setWrap(false);
            top.setGrow(0);
            top.setShrink(1);
            top.setDirection("row");
            top.setJustifyContent("center");
            time.getItems().add(top);
            LabelAp monthLabelAp = new LabelAp();
            monthLabelAp.setKey("labelap_month_" + model.getMonth() + "_" + model.getCalCount());
            monthLabelAp.setName(new LocaleString(String.format(ResManager.loadKDString("%s月","MobileSalaryCalendarDetailPlugin_0","swc-hspp-formplugin",new Object[0]), model.getMonth())));
            monthLabelAp.setForeColor("#333333");
            top.getItems().add(monthLabelAp);        }
        //时间轴
        if (model.isTimerShaft()) {
            FlexPanelAp timerShaft = new FlexPanelAp();
            timerShaft.setKey("flexpanelap_shaft_" + model.getMonth() + "_" + model.getCalCount());
            timerShaft.setWidth(new LocaleString("10px"));
            timerShaft.setGrow(1);
            timerShaft.setShrink(0);
            timerShaft.setWrap(false);
            timerShaft.setDirection("column");
            timerShaft.setJustifyContent("center");
            timerShaft.setAlignItems("center");
            timerShaft.setAlignContent("center");
            time.getItems().add(timerShaft);

            LabelAp timeline = new LabelAp();
            timeline.setKey("labelap_shaft_" + model.getMonth() + "_" + model.getCalCount());
            // Text and background share one colour, so the month text does not show. The 2px label
            // grows to fill the shaft as a vertical line.
            timeline.setName(new LocaleString(model.getMonth()));
            timeline.setWidth(new LocaleString("2px"));
            timeline.setFontSize(11);
            timeline.setForeColor("#4398F0");
            timeline.setBackColor("#4398F0");
            timeline.setGrow(1);
            timeline.setShrink(1);
            timerShaft.getItems().add(timeline);
        }
        return time;
    }

    // 创建工资条面板
    private FlexPanelAp createSalarySlipFlexPanelAp(String key, SalaryCalendarModel model) {
        FlexPanelAp flex1 = new FlexPanelAp();
        flex1.setKey(key);
        flex1.setBackColor("#FFFFFF");
        flex1.setGrow(1);
        flex1.setShrink(1);
        flex1.setWidth(new LocaleString("100%"));
        flex1.setWrap(false);
        flex1.setOverflow("hidden");
        flex1.setDirection("column");
        flex1.setJustifyContent("flex-start");
        flex1.setAlignItems("stretch");

        //创建状态面板
        flex1 = createStateFlexPanelAp(model, flex1);
        //创建薪资单日期面板
        flex1 = createPayrollFlexPanelAp(model, flex1);
        //创建科目面板
        flex1 = creatSubjectFlexPanelAp(model, flex1);
        return flex1;
    }

    //创建科目面板
    private FlexPanelAp creatSubjectFlexPanelAp(SalaryCalendarModel model, FlexPanelAp flex1) {

        FlexPanelAp flexpanelap_4 = new FlexPanelAp();
        flexpanelap_4.setKey("flexpanelap_4");
        flexpanelap_4.setGrow(1);
        flexpanelap_4.setShrink(1);
        flexpanelap_4.setDirection("column");
        flexpanelap_4.setJustifyContent("flex-start");
        flexpanelap_4.setAlignItems("stretch");
        flex1.getItems().add(flexpanelap_4);
        FlexPanelAp flexpanelap_5 = new FlexPanelAp();
        flexpanelap_5.setKey("flexpanelap_5");
        flexpanelap_5.setGrow(1);
        flexpanelap_5.setShrink(1);
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setBottom("8px");
        style.setPadding(padding);
        flexpanelap_5.setStyle(style);
        flexpanelap_5.setDirection("column");
        flexpanelap_5.setJustifyContent("flex-start");
        flexpanelap_5.setAlignItems("stretch");
        flexpanelap_4.getItems().add(flexpanelap_5);
        LabelAp labelap_daterange3 = new LabelAp();
        labelap_daterange3.setKey("labelap_salaryentity");
        labelap_daterange3.setName(new LocaleString(model.getPaymentSubject()));
        labelap_daterange3.setForeColor("#666666");
        flexpanelap_5.getItems().add(labelap_daterange3);

        return flex1;
    }

    //创建薪资单日期面板
    private FlexPanelAp createPayrollFlexPanelAp(SalaryCalendarModel model, FlexPanelAp flex1) {
        FlexPanelAp flexpanelap_2 = new FlexPanelAp();
        flexpanelap_2.setKey("flexpanelap_2");
        flexpanelap_2.setGrow(1);
        flexpanelap_2.setShrink(1);
        flexpanelap_2.setWrap(false);
        Margin margin = new Margin();
        margin.setTop("6px");
        margin.setBottom("6px");
        Style style = new Style();
        style.setMargin(margin);
        flexpanelap_2.setStyle(style);
        LabelAp labelap_1 = new LabelAp();
        labelap_1.setKey("labelap_1");
        labelap_1.setWidth(new LocaleString("16px"));
        labelap_1.setHeight(new LocaleString("16px"));
        labelap_1.setForeColor("#F1F8FF");
        labelap_1.setBackColor("#F1F8FF");
        labelap_1.setGrow(0);
        labelap_1.setShrink(0);
        // A 50px radius on a 16px square draws a circle. The -8px left margin pushes half of it
        // past the row's left edge.
        labelap_1.setRadius("50px");
        margin = new Margin();
        margin.setLeft("-8px");
        style = new Style();
        style.setMargin(margin);
        labelap_1.setStyle(style);
        flexpanelap_2.getItems().add(labelap_1);
        FlexPanelAp flexpanelap_4 = new FlexPanelAp();
        flexpanelap_4.setKey("flexpanelap_4");
        flexpanelap_4.setGrow(1);
        flexpanelap_4.setShrink(1);
        flexpanelap_4.setWidth(new LocaleString("150px"));
        flexpanelap_2.getItems().add(flexpanelap_4);
        LabelAp labelap_daterange1 = new LabelAp();
        labelap_daterange1.setKey("labelap_daterange");
        labelap_daterange1.setName(new LocaleString(model.getDaterange()));
        labelap_daterange1.setForeColor("#666666");
        margin = new Margin();
        margin.setLeft("12px");
        style = new Style();
        style.setMargin(margin);
        labelap_daterange1.setStyle(style);
        flexpanelap_4.getItems().add(labelap_daterange1);
        //是否需要确认工资条
        if (model.isNeedConfirm()) {
            // Returns the same row it received, so reassigning keeps the reference unchanged.
            flexpanelap_2 = createConfirmFlexPanelAp(model, flexpanelap_2);
        }
        FlexPanelAp flexpanelap_31 = new FlexPanelAp();
        flexpanelap_31.setKey("flexpanelap_3");
        flexpanelap_31.setWrap(false);
        flexpanelap_31.setGrow(0);
        flexpanelap_31.setShrink(0);
        flexpanelap_31.setWidth(new LocaleString("16px"));
        flexpanelap_31.setDirection("row");
        flexpanelap_31.setJustifyContent("flex-end");
        flexpanelap_31.setOverflow("hidden");
        margin = new Margin();
        margin.setLeft("12px");
        style = new Style();
        style.setMargin(margin);
        flexpanelap_31.setStyle(style);
        LabelAp labelap_5 = new LabelAp();
        labelap_5.setKey("labelap_5");
        labelap_5.setWidth(new LocaleString("16px"));
        labelap_5.setHeight(new LocaleString("16px"));
        labelap_5.setForeColor("#F1F8FF");
        labelap_5.setBackColor("#F1F8FF");
        labelap_5.setRadius("50px");
        style = new Style();
        margin = new Margin();
        // Mirrors labelap_1: -8px pushes half of this circle past the right edge, giving half
        // circles at both ends.
        margin.setRight("-8px");
        style.setMargin(margin);
        labelap_5.setStyle(style);
        flexpanelap_31.getItems().add(labelap_5);
        flexpanelap_2.getItems().add(flexpanelap_31);
        flex1.getItems().add(flexpanelap_2);
        return flex1;
    }

    //创建薪资单确认面板
    private FlexPanelAp createConfirmFlexPanelAp(SalaryCalendarModel model, FlexPanelAp flexpanelap_2) {
        FlexPanelAp flexpanelap_confirm = new FlexPanelAp();
        flexpanelap_confirm.setKey("flexpanelap_confirm");
        flexpanelap_confirm.setGrow(1);
        flexpanelap_confirm.setShrink(0);
        flexpanelap_confirm.setDirection("row");
        flexpanelap_confirm.setJustifyContent("flex-end");
        flexpanelap_confirm.setAlignItems("center");
        flexpanelap_2.getItems().add(flexpanelap_confirm);
        // isConfirm selects the icon, caption and colour. Confirmed shows green "已确认", otherwise
        // orange "待确认".
        if (model.isConfirm()) {
            createImageAp(IMAGEAP_CONFIRM,
                    "/icons/mobile/tab_bar/hr_spwc_28_28.png",
                    LABELAP_CONFIRM,
                    ResManager.loadKDString("已确认","MobileSalaryCalendarDetailPlugin_2","swc-hspp-formplugin",new Object[0]),
                    "#18BC71",
                    flexpanelap_confirm);
        } else {
            createImageAp(IMAGEAP_UNCONFIRM,
                    "/icons/mobile/tab_bar/hr_dsp_24_28.png",
                    LABELAP_UNCONFIRM,
                    ResManager.loadKDString("待确认","MobileSalaryCalendarDetailPlugin_1","swc-hspp-formplugin",new Object[0]),
                    "#FF9400",
                    flexpanelap_confirm);
        }
        return flexpanelap_2;
    }

    //创建图标
    private void createImageAp(String imageap_key, String imageKey, String labelap_key, String caption, String foreColor, FlexPanelAp flexpanelap_confirm) {
        ImageAp imageap = new ImageAp();
        imageap.setKey(imageap_key);
        imageap.setWidth(new LocaleString("14px"));
        imageap.setHeight(new LocaleString("14px"));
        imageap.setImageKey(imageKey);
        flexpanelap_confirm.getItems().add(imageap);

        LabelAp labelap_confirm = new LabelAp();
        labelap_confirm.setKey(labelap_key);
        labelap_confirm.setName(new LocaleString(caption));
        labelap_confirm.setFontSize(10);
        labelap_confirm.setForeColor(foreColor);
        Margin margin = new Margin();
        margin.setLeft("5px");
        Style style = new Style();
        style.setMargin(margin);
        labelap_confirm.setStyle(style);
        flexpanelap_confirm.getItems().add(labelap_confirm);
    }

    //创建状态面板
    private FlexPanelAp createStateFlexPanelAp(SalaryCalendarModel model, FlexPanelAp flexPanelAp) {
        FlexPanelAp state = new FlexPanelAp();
        state.setKey("flexpanelap_1");
        state.setWrap(false);
        state.setGrow(1);
        state.setShrink(1);
        state.setDirection("row");
        Padding padding = new Padding();
        padding.setTop("10px");
        padding.setLeft("20px");
        Style style = new Style();
        style.setPadding(padding);
        state.setStyle(style);
        LabelAp captionLabelAp = new LabelAp();
        captionLabelAp.setKey("labelap_caption");
        captionLabelAp.setName(new LocaleString(model.getCaption()));
        captionLabelAp.setForeColor("#333333");
        state.getItems().add(captionLabelAp);
        //未查看时添加红点标记
        if (!model.isView()) {
            LabelAp stateLabelAP = new LabelAp();
            stateLabelAP.setKey("_labelap_check_");
            stateLabelAP.setName(new LocaleString(model.getCaption()));
            stateLabelAP.setWidth(new LocaleString("4px"));
            stateLabelAP.setHeight(new LocaleString("4px"));
            stateLabelAP.setForeColor("#FF007F");
            stateLabelAP.setBackColor("#FF007F");
            stateLabelAP.setRadius("2px");
            Margin margin = new Margin();
            margin.setLeft("2px");
            style = new Style();
            style.setMargin(margin);
            stateLabelAP.setStyle(style);
            state.getItems().add(stateLabelAP);
        }

        flexPanelAp.getItems().add(state);
        return flexPanelAp;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the generated salary panel is listened to, so click acts on this key alone.
        addClickListeners(new String[]{FLEXPANELAP_SALARY});
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();

        if (FLEXPANELAP_SALARY.equals(key)) {
            Map<String, Object> jsonMap = SWCJSONUtils.jsonToMap(this.getModel().getValue(TEXTFIELD_PARAM));
            StringBuilder sb = new StringBuilder();
            Object calendarId = jsonMap.get("salarycalendarid");
            // Throws if the stored parameters have no salarycalendarid.
            this.getPageCache().put("salarycalendarid", calendarId.toString());
            sb.append(calendarId);
            sb.append(jsonMap.get("personid"));
            sb.append(jsonMap.get("releasetimestamp"));
            // The three values are joined with no separator, e.g. ids 12 and 34 with timestamp 56
            // give "123456". A missing value adds "null". The stored encrykey must be built the
            // same way.
            String encryKey = sb.toString();
            String encryptType = jsonMap.get("encrypttype").toString();
            encryKey = EncryCommonUtils.encryKey(encryKey,encryptType);
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
            QFilter qFilter = new QFilter("encrykey", "=", encryKey);
            int count = helper.count("hspp_salaryslipdetail", new QFilter[]{qFilter});
            // The detail form opens only on exactly one matching record. Zero or duplicate matches
            // do nothing and show no message.
            if (count == 1) {
                Map<String, Object> paramMap = new HashMap<>();
                Map<String, Object> customParam = new HashMap<>();
                paramMap.put("formId", "hspp_mobilesaldetail");
                paramMap.put("showType", ShowType.Floating);
                // Forwards the same stored parameter map to the detail form.
                customParam.put("salarycalendarparam", this.getModel().getValue(TEXTFIELD_PARAM));
                paramMap.put("customParam", customParam);
                ShowPageUtils.showMobileForm(paramMap,this);
            }
        }
    }
}
