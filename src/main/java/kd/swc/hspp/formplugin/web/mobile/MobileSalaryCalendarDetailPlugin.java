/*
 * Builds one entry of a mobile salary calendar at run time and opens the matching slip detail on
 * tap. beforeBindData parses the salarycalendarparam JSON into a SalaryCalendarModel, builds a
 * time-axis column and a slip card from it, and pushes both into the flexpanelap_time and
 * flexpanelap_salary controls. The card is assembled top to bottom by the state, payroll-date and
 * subject helpers, each appending to the same panel. The raw custom parameters are kept in the
 * textfield model field so that click can later rebuild the lookup key and forward them to the
 * detail form.
 */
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
    /**
     * Keys of the two controls whose metadata beforeBindData replaces; FLEXPANELAP_SALARY is also
     * the only key that click reacts to.
     */
    private static final String FLEXPANELAP_TIME = "flexpanelap_time";
    private static final String FLEXPANELAP_SALARY = "flexpanelap_salary";
    /**
     * Model field linking beforeBindData and click: it holds the form's custom parameters, which
     * click reads back as a JSON map.
     */
    private static final String TEXTFIELD_PARAM = "textfield";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        MobileFormView view = (MobileFormView) e.getSource();
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) view.getFormShowParameter();
        SalaryCalendarModel model = null;

        // The salarycalendarparam parameter must be present, since toString is called on it
        // directly; its text must parse as a SalaryCalendarModel.
        String modelJson = formShowParameter.getCustomParam("salarycalendarparam").toString();
        // The whole custom-parameter map is stored, not just the model JSON, because click needs
        // salarycalendarid, personid, releasetimestamp and encrypttype from it.
        this.getModel().setValue(TEXTFIELD_PARAM, formShowParameter.getCustomParams());

        try {
            // If parsing throws, both panel updates are skipped, so the view keeps the controls it
            // already has under these keys and only the message is logged.
            model = SWCJSONUtils.cast(modelJson, SalaryCalendarModel.class);
            // 创建时间面板
            FlexPanelAp time = createTimePanelAp(FLEXPANELAP_TIME, model);
            // createControl turns the built metadata into a control, which updateControlMetadata
            // applies to the view under the same key; the time column is built before the card.
            this.getView().updateControlMetadata(FLEXPANELAP_TIME, time.createControl());
            FlexPanelAp flexPanelAp = createSalarySlipFlexPanelAp(FLEXPANELAP_SALARY, model);
            this.getView().updateControlMetadata(FLEXPANELAP_SALARY, flexPanelAp.createControl());
        } catch (IOException ex) {
            logger.error("modelJson convert error : " + ex.getMessage());
        }
    }

    // 创建时间面板
    private FlexPanelAp createTimePanelAp(String key, SalaryCalendarModel model) {
        // The column is 27px wide and 95px tall, or 110px when isLast is set; grow and shrink of 0
        // hold that size, and hidden overflow clips the children.
        FlexPanelAp time = new FlexPanelAp();
        time.setKey(key);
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
            // The month header appears only when isShowMonth is set; its keys append month and
            // calCount, so month 3 with calCount 2 gives flexpanelap_month_3_2 and
            // labelap_month_3_2.
            FlexPanelAp top = new FlexPanelAp();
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
            // With the untranslated format, month 3 is shown as 3月.
            monthLabelAp.setName(new LocaleString(String.format(ResManager.loadKDString("%s月","MobileSalaryCalendarDetailPlugin_0","swc-hspp-formplugin"), model.getMonth())));
            monthLabelAp.setForeColor("#333333");
            top.getItems().add(monthLabelAp);        }
        //时间轴
        if (model.isTimerShaft()) {
            // With grow 1 the shaft fills the height the 16px header leaves: about 79px of 95px,
            // 94px of 110px, or the whole column when no header is shown.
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

            // A 2px-wide label whose fore and back colors are the same blue, so its month text
            // does not stand out and it renders as a vertical line stretched by grow 1.
            LabelAp timeline = new LabelAp();
            timeline.setKey("labelap_shaft_" + model.getMonth() + "_" + model.getCalCount());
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
        // White card that takes the remaining row width (grow 1, width 100%) and stretches each
        // child across it.
        FlexPanelAp slipPanelAp = new FlexPanelAp();
        slipPanelAp.setKey(key);
        slipPanelAp.setBackColor("#FFFFFF");
        slipPanelAp.setGrow(1);
        slipPanelAp.setShrink(1);
        slipPanelAp.setWidth(new LocaleString("100%"));
        slipPanelAp.setWrap(false);
        slipPanelAp.setOverflow("hidden");
        slipPanelAp.setDirection("column");
        slipPanelAp.setJustifyContent("flex-start");
        slipPanelAp.setAlignItems("stretch");

        //创建状态面板
        slipPanelAp = createStateFlexPanelAp(model, slipPanelAp);
        //创建薪资单日期面板
        slipPanelAp = createPayrollFlexPanelAp(model, slipPanelAp);
        //创建科目面板
        slipPanelAp = createSubjectFlexPanelAp(model, slipPanelAp);
        // The three helpers above each append to and return this same panel, so the card stacks
        // the state row, date row and subject block in call order; swapping the calls swaps the
        // rows.
        return slipPanelAp;
    }

    //创建科目面板
    private FlexPanelAp createSubjectFlexPanelAp(SalaryCalendarModel model, FlexPanelAp slipPanelAp) {

        // The outer block fills the card's leftover height with grow 1; the inner panel adds 20px
        // left padding, the same as the state row, and 8px at the bottom.
        FlexPanelAp subjectPanelAp = new FlexPanelAp();
        subjectPanelAp.setKey("flexpanelap_4");
        subjectPanelAp.setGrow(1);
        subjectPanelAp.setShrink(1);
        subjectPanelAp.setDirection("column");
        subjectPanelAp.setJustifyContent("flex-start");
        subjectPanelAp.setAlignItems("stretch");
        slipPanelAp.getItems().add(subjectPanelAp);
        FlexPanelAp subjectNamePanelAp = new FlexPanelAp();
        subjectNamePanelAp.setKey("flexpanelap_5");
        subjectNamePanelAp.setGrow(1);
        subjectNamePanelAp.setShrink(1);
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setBottom("8px");
        style.setPadding(padding);
        subjectNamePanelAp.setStyle(style);
        subjectNamePanelAp.setDirection("column");
        subjectNamePanelAp.setJustifyContent("flex-start");
        subjectNamePanelAp.setAlignItems("stretch");
        subjectPanelAp.getItems().add(subjectNamePanelAp);
        LabelAp subjectLabelAp = new LabelAp();
        subjectLabelAp.setKey("labelap_salaryentity");
        subjectLabelAp.setName(new LocaleString(model.getPaymentSubject()));
        subjectLabelAp.setForeColor("#666666");
        subjectNamePanelAp.getItems().add(subjectLabelAp);

        return slipPanelAp;
    }

    //创建薪资单日期面板
    private FlexPanelAp createPayrollFlexPanelAp(SalaryCalendarModel model, FlexPanelAp slipPanelAp) {
        // Children are added as left dot, date range, optional confirmation status and right dot;
        // 6px margins above and below separate this row from the state and subject blocks.
        FlexPanelAp payrollPanelAp = new FlexPanelAp();
        payrollPanelAp.setKey("flexpanelap_2");
        payrollPanelAp.setGrow(1);
        payrollPanelAp.setShrink(1);
        payrollPanelAp.setWrap(false);
        Margin margin = new Margin();
        margin.setTop("6px");
        margin.setBottom("6px");
        Style style = new Style();
        style.setMargin(margin);
        payrollPanelAp.setStyle(style);
        // A 16px square with a 50px radius draws as a pale-blue circle; the -8px left margin set
        // below shifts half of it past the card's left edge, where the card's hidden overflow
        // clips it.
        LabelAp leftDotLabelAp = new LabelAp();
        leftDotLabelAp.setKey("labelap_1");
        leftDotLabelAp.setWidth(new LocaleString("16px"));
        leftDotLabelAp.setHeight(new LocaleString("16px"));
        leftDotLabelAp.setForeColor("#F1F8FF");
        leftDotLabelAp.setBackColor("#F1F8FF");
        leftDotLabelAp.setGrow(0);
        leftDotLabelAp.setShrink(0);
        leftDotLabelAp.setRadius("50px");
        margin = new Margin();
        margin.setLeft("-8px");
        style = new Style();
        style.setMargin(margin);
        leftDotLabelAp.setStyle(style);
        payrollPanelAp.getItems().add(leftDotLabelAp);
        FlexPanelAp dateRangePanelAp = new FlexPanelAp();
        dateRangePanelAp.setKey("flexpanelap_4");
        dateRangePanelAp.setGrow(1);
        dateRangePanelAp.setShrink(1);
        // With grow 1 the date range shares spare width with the confirmation panel, which also
        // grows 1; without that panel it takes all of the spare width.
        dateRangePanelAp.setWidth(new LocaleString("150px"));
        payrollPanelAp.getItems().add(dateRangePanelAp);
        LabelAp dateRangeLabelAp = new LabelAp();
        dateRangeLabelAp.setKey("labelap_daterange");
        dateRangeLabelAp.setName(new LocaleString(model.getDaterange()));
        dateRangeLabelAp.setForeColor("#666666");
        margin = new Margin();
        margin.setLeft("12px");
        style = new Style();
        style.setMargin(margin);
        dateRangeLabelAp.setStyle(style);
        dateRangePanelAp.getItems().add(dateRangeLabelAp);
        //是否需要确认工资条
        if (model.isNeedConfirm()) {
            // Added before the right dot so the status sits between the date and the dot;
            // createConfirmFlexPanelAp appends to the same row and returns it.
            payrollPanelAp = createConfirmFlexPanelAp(model, payrollPanelAp);
        }
        // Fixed 16px box (grow and shrink 0), 12px from the preceding item, that right-aligns its
        // dot and hides overflow, clipping the half of the dot that the -8px right margin pushes
        // out.
        FlexPanelAp rightDotPanelAp = new FlexPanelAp();
        rightDotPanelAp.setKey("flexpanelap_3");
        rightDotPanelAp.setWrap(false);
        rightDotPanelAp.setGrow(0);
        rightDotPanelAp.setShrink(0);
        rightDotPanelAp.setWidth(new LocaleString("16px"));
        rightDotPanelAp.setDirection("row");
        rightDotPanelAp.setJustifyContent("flex-end");
        rightDotPanelAp.setOverflow("hidden");
        margin = new Margin();
        margin.setLeft("12px");
        style = new Style();
        style.setMargin(margin);
        rightDotPanelAp.setStyle(style);
        LabelAp rightDotLabelAp = new LabelAp();
        rightDotLabelAp.setKey("labelap_5");
        rightDotLabelAp.setWidth(new LocaleString("16px"));
        rightDotLabelAp.setHeight(new LocaleString("16px"));
        rightDotLabelAp.setForeColor("#F1F8FF");
        rightDotLabelAp.setBackColor("#F1F8FF");
        rightDotLabelAp.setRadius("50px");
        style = new Style();
        margin = new Margin();
        // Mirrors leftDotLabelAp: -8px pushes half of this circle past the right edge, giving half
        // circles at both ends.
        margin.setRight("-8px");
        style.setMargin(margin);
        rightDotLabelAp.setStyle(style);
        rightDotPanelAp.getItems().add(rightDotLabelAp);
        payrollPanelAp.getItems().add(rightDotPanelAp);
        // The row is attached to the card only after all its children are added, and it lands
        // after the state row appended earlier.
        slipPanelAp.getItems().add(payrollPanelAp);
        return slipPanelAp;
    }

    //创建薪资单确认面板
    private FlexPanelAp createConfirmFlexPanelAp(SalaryCalendarModel model, FlexPanelAp payrollPanelAp) {
        // grow 1 with justify flex-end pushes the icon and caption to the right end of the spare
        // width, next to the right dot.
        FlexPanelAp confirmPanelAp = new FlexPanelAp();
        confirmPanelAp.setKey("flexpanelap_confirm");
        confirmPanelAp.setGrow(1);
        confirmPanelAp.setShrink(0);
        confirmPanelAp.setDirection("row");
        confirmPanelAp.setJustifyContent("flex-end");
        confirmPanelAp.setAlignItems("center");
        payrollPanelAp.getItems().add(confirmPanelAp);
        // isConfirm picks the status: the confirmed icon with a green #18BC71 caption, or the
        // pending icon with an orange #FF9400 caption; each case uses its own control keys, so
        // only one pair is built.
        if (model.isConfirm()) {
            createImageAp(IMAGEAP_CONFIRM,
                    "/icons/mobile/tab_bar/hr_spwc_28_28.png",
                    LABELAP_CONFIRM,
                    ResManager.loadKDString("已确认","MobileSalaryCalendarDetailPlugin_2","swc-hspp-formplugin"),
                    "#18BC71",
                    confirmPanelAp);
        } else {
            createImageAp(IMAGEAP_UNCONFIRM,
                    "/icons/mobile/tab_bar/hr_dsp_24_28.png",
                    LABELAP_UNCONFIRM,
                    ResManager.loadKDString("待确认","MobileSalaryCalendarDetailPlugin_1","swc-hspp-formplugin"),
                    "#FF9400",
                    confirmPanelAp);
        }
        return payrollPanelAp;
    }

    //创建图标
    private void createImageAp(String imageApKey, String imageKey, String labelApKey, String caption, String foreColor, FlexPanelAp confirmPanelAp) {
        // The 14px square icon comes first; the caption follows with font size 10, the given color
        // and a 5px left gap. Both are appended to the panel passed in.
        ImageAp imageAp = new ImageAp();
        imageAp.setKey(imageApKey);
        imageAp.setWidth(new LocaleString("14px"));
        imageAp.setHeight(new LocaleString("14px"));
        imageAp.setImageKey(imageKey);
        confirmPanelAp.getItems().add(imageAp);

        LabelAp confirmLabelAp = new LabelAp();
        confirmLabelAp.setKey(labelApKey);
        confirmLabelAp.setName(new LocaleString(caption));
        confirmLabelAp.setFontSize(10);
        confirmLabelAp.setForeColor(foreColor);
        Margin margin = new Margin();
        margin.setLeft("5px");
        Style style = new Style();
        style.setMargin(margin);
        confirmLabelAp.setStyle(style);
        confirmPanelAp.getItems().add(confirmLabelAp);
    }

    //创建状态面板
    private FlexPanelAp createStateFlexPanelAp(SalaryCalendarModel model, FlexPanelAp flexPanelAp) {
        // Header row of the card: 10px top and 20px left padding, the caption label, then a dot
        // for entries not yet viewed.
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
            // A 4px square with a 2px radius is a round dot; fore and back color are both #FF007F,
            // so the caption reused as its name does not show, and a 2px left margin separates it
            // from the caption.
            LabelAp stateLabelAp = new LabelAp();
            stateLabelAp.setKey("_labelap_check_");
            stateLabelAp.setName(new LocaleString(model.getCaption()));
            stateLabelAp.setWidth(new LocaleString("4px"));
            stateLabelAp.setHeight(new LocaleString("4px"));
            stateLabelAp.setForeColor("#FF007F");
            stateLabelAp.setBackColor("#FF007F");
            stateLabelAp.setRadius("2px");
            Margin margin = new Margin();
            margin.setLeft("2px");
            style = new Style();
            style.setMargin(margin);
            stateLabelAp.setStyle(style);
            state.getItems().add(stateLabelAp);
        }

        // Appended to the card passed in, so calling this first makes the state row the card's top
        // child.
        flexPanelAp.getItems().add(state);
        return flexPanelAp;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is bound to the card's key, so a tap anywhere on the slip card reaches
        // click.
        addClickListeners(FLEXPANELAP_SALARY);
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
            // Reads back the map stored by beforeBindData; salarycalendarid and encrypttype must
            // be present, since toString is called on them directly.
            Map<String, Object> jsonMap = SWCJSONUtils.jsonToMap(this.getModel().getValue(TEXTFIELD_PARAM));
            StringBuilder sb = new StringBuilder();
            Object calendarId = jsonMap.get("salarycalendarid");
            // The calendar id is cached as text before the lookup, whether or not a detail page
            // opens.
            this.getPageCache().put("salarycalendarid", calendarId.toString());
            sb.append(calendarId);
            sb.append(jsonMap.get("personid"));
            sb.append(jsonMap.get("releasetimestamp"));
            // The three values are joined without separators: salarycalendarid 12, personid 34 and
            // releasetimestamp 56 give 123456, and a missing value appends the text null.
            // EncryCommonUtils then transforms this according to encrypttype.
            String encryKey = sb.toString();
            String encryptType = jsonMap.get("encrypttype").toString();
            encryKey = EncryCommonUtils.encryKey(encryKey,encryptType);
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
            QFilter qFilter = new QFilter("encrykey", "=", encryKey);
            // Counts the slip detail rows whose encrykey equals the transformed key.
            int count = helper.count("hspp_salaryslipdetail", new QFilter[]{qFilter});
            // The detail form opens only for exactly one match; zero or several matches end the
            // tap with no message.
            if (count == 1) {
                Map<String, Object> paramMap = new HashMap<>();
                Map<String, Object> customParam = new HashMap<>();
                paramMap.put("formId", "hspp_mobilesaldetail");
                paramMap.put("showType", ShowType.Floating);
                // The detail form receives the same stored parameter map under salarycalendarparam
                // and is shown floating.
                customParam.put("salarycalendarparam", this.getModel().getValue(TEXTFIELD_PARAM));
                paramMap.put("customParam", customParam);
                ShowPageUtils.showMobileForm(paramMap,this);
            }
        }
    }
}
