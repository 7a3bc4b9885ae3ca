/*
 * Builds a mobile salary-slip detail page at runtime. beforeBindData finds the stored slip by a
 * key made from the calendar, person and release timestamp, removes one or two encryption layers
 * and parses it into a StructureSalaryDTO. It then lays out the pay total, per-group item rows,
 * group summaries and optional payment-flow cards as generated control metadata. Item rows are
 * kept as JSON text in the page cache in both original-currency and calculation-currency form, so
 * the currency tabs can redraw panel_salaryitem on click without reloading data. The page cache
 * also carries the calendar id, remark text and currency mode from beforeBindData to afterBindData
 * and click. afterBindData marks the slip viewed on first view, and the confirm label saves the
 * confirmed flag and updates the parent view.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.encrypt.MultiEncryptHelper;
import kd.swc.hsbp.business.encrypt.SystemEncryptHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.IssueFlowInfoDTO;
import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.dto.salary.SummaryInfoDTO;
import kd.swc.hsbp.common.enums.SWCShowType;
import kd.swc.hsbp.common.util.SWCBankCardUtils;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hspp.common.utils.EncryCommonUtils;
import kd.swc.hspp.common.utils.ShowPageUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 发薪明细（移动端）动态页面插件
 */
public class MobileSalaryDetailPlugin extends AbstractMobFormPlugin {

    private Log log = LogFactory.getLog(MobileSalaryDetailPlugin.class);

    private static final String PANEL_SALARYITEM = "panel_salaryitem";//薪酬项目面板标识
    private static final String SHOWTYPE = "showtype";
    private static final String LABELAP_CURRENCY = "labelap_currency";
    private static final String LABELAP_ISSUEDAMOUNT = "labelap_issuedamount";
    /**
     * Container of the confirm button; it is hidden when confirmation is not needed, once the slip
     * is confirmed, and after the confirm click.
     */
    private static final String FLEXPANELAP_CONFIRM = "flexpanelap_confirm";
    private static final String PANEL_PAYFLOW = "panel_payflow";
    private static final String PANEL_NOTICE = "panel_notice";
    private static final String LABELAP_DESCRIPTION = "labelap_description";
    private static final String LABELAP_CALCURRENCY = "labelap_calcurrency";
    private static final String LABELAP_ORICURRENCY = "labelap_oricurrency";
    private static final String IMAG_CLOSE = "imag_close";
    private static final String LABELAP_CONFIRM = "labelap_confirm";
    private static final String ISVIEW = "isview";
    private static final String ISCONFIRM = "isconfirm";
    private static final String NEED_CONFIRM = "needConfirm";
    private static final String PAYMENT_SUBJECT = "paymentSubject";
    private static final String DATE_RANGE = "daterange";
    private static final String CAL_SIGN = "calSign";
    private static final String SUM_AMOUNT = "sumAmount";
    /**
     * Key under which each cached group holds its calculation-currency rows, beside ORI_ARRAY for
     * the original-currency rows; updateCurrencyLabelData reads one or the other by key.
     */
    private static final String CAL_ARRAY = "calArray";
    private static final String ORI_ARRAY = "oriArray";
    private static final String SHOWVALUE = "showvalue";
    private static final String CURRENCY = "currency";
    private static final String NAME = "name";
    private static final String SUMMARY = "summary";
    private static final String CAPTION = "caption";
    /**
     * Page-cache key for the JSON text of all item groups, written once by analyzeSlipData and
     * parsed again by updateCurrencyLabelData on every redraw.
     */
    private static final String CACHE_ITEM_AMOUNT_LIST = "cache_item_amount_list";
    /**
     * Page-cache key for the slip view's currency mode: 0 shows original only, 1 shows calculation
     * only, 2 shows both with switchable tabs, as drawDynamicPage and click branch on it.
     */
    private static final String CACHE_CURRENCY_TYPE = "cache_currency_type";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The two currency tabs and the confirm label are registered by key here; the notice close
        // image and remark label are generated later, so they get their click listeners through
        // onGetControl instead.
        this.addClickListeners(LABELAP_ORICURRENCY, LABELAP_CALCURRENCY, LABELAP_CONFIRM);

    }

    /**
     * Loads and decrypts the slip, builds the page controls and prepares the confirm area; the
     * values it caches are read later by afterBindData and click.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        IFormView view = this.getView();
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) view.getFormShowParameter();
        // The custom parameter is a JSON string whose top-level object nests a second
        // salarycalendarparam map holding caption, period, paying entity and the confirm flag; the
        // ids and encryption settings read below sit at the top level.
        Map<String, Object> jsonMap = SWCJSONUtils.jsonToMap(formShowParameter.getCustomParams().get("salarycalendarparam"));
        Map<String, Object> paramsMap = (Map<String, Object>) jsonMap.get("salarycalendarparam");
        ShowPageUtils.setLabelValue(view, "labelap_caption", paramsMap.get(CAPTION).toString());
        String daterange = String.format(ResManager.loadKDString("薪资期间：%s", "MobileSalaryCalendarPlugIn_12", "swc-hspp-formplugin"), paramsMap.get(DATE_RANGE).toString());
        ShowPageUtils.setLabelValue(view, "labelap_daterange", daterange);
        ShowPageUtils.setLabelValue(view, "labelap_company", paramsMap.get(PAYMENT_SUBJECT).toString());

        StringBuilder sb = new StringBuilder();
        Object calendarId = jsonMap.get("salarycalendarid");
        // Cached so afterBindData and the confirm click can query this calendar's status row
        // later.
        getPageCache().put("salarycalendarid", calendarId.toString());
        // The lookup key is the plain concatenation of calendar id, person id and release
        // timestamp, so ids 100, 200 and 300 give 100200300 before EncryCommonUtils.encryKey
        // transforms it with the encryption type; the stored encrykey only matches if it was built
        // the same way.
        sb.append(calendarId);
        sb.append(jsonMap.get("personid"));
        sb.append(jsonMap.get("releasetimestamp"));
        String encryKey = sb.toString();

        String encryptType = jsonMap.get("encrypttype").toString();
        encryKey = EncryCommonUtils.encryKey(encryKey, encryptType);

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        QFilter qFilter = new QFilter("encrykey", "=", encryKey);
        // When several slip rows share the key, sorting by createtime descending makes
        // queryOriginalOne return the newest; a matching row is required, since its field is read
        // directly.
        DynamicObject slipObject = helper.queryOriginalOne("salaryslipdata", new QFilter[]{qFilter}, "createtime desc");
        String slipData = slipObject.getString("salaryslipdata");

        String encryptLevel = jsonMap.get("encryptlevel").toString();
        // Level 1 adds a per-person layer keyed by person and salary file ids, removed first; the
        // casts need both ids to arrive as Long values.
        if (encryptLevel.equals("1")) {
            slipData = MultiEncryptHelper.decode(encryptType, (Long) jsonMap.get("personid"), (Long) jsonMap.get("salaryfileid"), slipData);
        }

        // The system-level decode runs for every level and after the optional per-person decode,
        // so it receives that decode's output.
        slipData = SystemEncryptHelper.decode(encryptType, slipData);

        // fastjson maps the decoded JSON text onto the DTO that analyzeSlipData walks.
        StructureSalaryDTO structureSalaryDTO = JSON.parseObject(slipData, StructureSalaryDTO.class);


        // salaryviewid selects the slip view history record, which decides grouping, display
        // flags, currency mode and whether payment flow is shown.
        analyzeSlipData(view, Long.parseLong(jsonMap.get("salaryviewid").toString()), structureSalaryDTO);

        String remark = (String) jsonMap.get("remarkinfo");
        // Cached for afterBindData, which shows it as a notice only on first view, and for the
        // description click, which opens it in a dialog.
        getPageCache().put("remarkinfo", remark);

        // Unboxing requires needConfirm to be present in the nested map.
        boolean isNeedConfirm = (Boolean) paramsMap.get(NEED_CONFIRM);
        if (isNeedConfirm) {
            helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
            QFilter filter = new QFilter("salarycalendar.id", "=", calendarId);
            // The status row for this calendar decides between the confirmed badge and the pending
            // badge with its confirm button.
            DynamicObject confirm = helper.queryOriginalOne(ISCONFIRM, new QFilter[]{filter});
            createConfirmStatusFlexPanelAp(confirm.getBoolean(ISCONFIRM));
        } else {
            // Without confirmation the whole confirm area stays hidden and no status row is read.
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP_CONFIRM);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Depends on beforeBindData having put both values into the same page cache first.
        updateViewStatus(getPageCache().get("salarycalendarid"), getPageCache().get("remarkinfo"));
    }

    /**
     * Lays out the slip from the DTO and the view history record: pay total first, then per-group
     * rows and sums cached for the tabs, then summary lines, then payment flow if enabled. The
     * total and every group sum are rounded to the calculation currency's amtprecision, and its
     * sign is used for group totals and summary lines.
     */
    private void analyzeSlipData(IFormView view, long salaryViewVid, StructureSalaryDTO structureSalaryDTO) {

        //1.汇总信息部分布局
        SummaryInfoDTO summaryInfoDTO = structureSalaryDTO.getSummaryInfoDTO();

        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        // The calculation currency supplies both the sign shown beside the total and the precision
        // used for the total and all group sums.
        DynamicObject calCurrency = helper.queryOriginalOne("number,sign,amtprecision", Long.valueOf(summaryInfoDTO.getCalCurrencyId()));
        String calSign = calCurrency.getString("sign");//核算币别对应的符号主要显示在实发工资处和汇总信息处
        // 1.1 实发工资
        if ("￥".equals(calSign)) {
            createActualSalaryPayrollLabelAp(calSign);
        } else {
            // Any other sign only sets the text of the existing label.
            ShowPageUtils.setLabelValue(view, LABELAP_CURRENCY, calSign);
        }

        String payAmount = summaryInfoDTO.getPayAmount();
        BigDecimal payAmountDecimal = new BigDecimal(payAmount);
        int itemScale = calCurrency.getInt("amtprecision");
        // Example: payAmount 12345.678 with amtprecision 2 rounds HALF_UP to 12345.68, which
        // handleAmount shows as 12,345.68 under a comma-grouping locale.
        payAmountDecimal = payAmountDecimal.setScale(itemScale, RoundingMode.HALF_UP);
        ShowPageUtils.setLabelValue(view, LABELAP_ISSUEDAMOUNT, handleAmount(payAmountDecimal, null));

        //2.薪酬项目信息部分布局
        List<SalaryItemInfoDTO> salaryItemInfoDTOList = structureSalaryDTO.getSalaryItemInfoDTOList();


        int salaryItemSize = salaryItemInfoDTOList.size();
        // Sets drop duplicate ids so each currency and each item is fetched once by the batched
        // queries below.
        Set<Long> currencySet = new HashSet<>(salaryItemSize);
        Set<Long> salaryItemSet = new HashSet<>(salaryItemSize);
        // Keyed by item id as a string because subentries are matched through salaryitem.id as
        // text; if two DTOs share an item id, the later one replaces the earlier.
        Map<String, SalaryItemInfoDTO> dtoObjMap = new HashMap<>(salaryItemSize);

        for (SalaryItemInfoDTO salaryItemInfoDTO : salaryItemInfoDTOList) {
            long oriCurrencyId = salaryItemInfoDTO.getOriCurrencyId();
            long salaryItemId = salaryItemInfoDTO.getSalaryItemId();

            currencySet.add(oriCurrencyId);
            salaryItemSet.add(salaryItemId);
            dtoObjMap.put(String.valueOf(salaryItemId), salaryItemInfoDTO);
        }

        // One batched query resolves the signs of the collected original currencies; curMap is
        // keyed by id string to match the String.valueOf lookups in analyzeSalaryItemData. The
        // helper is still bound to bd_currency at this point.
        QFilter curFilter = new QFilter("id", "in", currencySet);
        DynamicObject[] curObjects = helper.query(new QFilter[]{curFilter});
        Map<String, Object> curMap = new HashMap<>(curObjects.length);
        for (DynamicObject obj : curObjects) {
            curMap.put(obj.getString("id"), obj.get("sign"));
        }

        // Item master rows serve only as an existence check: a subentry whose item id has no
        // master row is treated as having no data even when the slip holds a DTO for it.
        QFilter itemFilter = new QFilter("id", "in", salaryItemSet);
        helper = new SWCDataServiceHelper("hsbs_salaryitem");
        DynamicObject[] itemObjects = helper.query(new QFilter[]{itemFilter});
        Map<String, Object> itemMap = new HashMap<>(16);
        for (DynamicObject obj : itemObjects) {
            itemMap.put(obj.getString("id"), obj);
        }


        helper = new SWCDataServiceHelper("hsbs_salaryslipviewhis");
        // The view history record supplies the groups in entryentity, each with ordered item
        // subentries, plus the currency mode and the payment-flow switch.
        DynamicObject slipViewv = helper.queryOne(salaryViewVid);
        DynamicObjectCollection entryEntitys = slipViewv.getDynamicObjectCollection("entryentity");
        // Summary lines for groups flagged both summary and top-show are collected here and pushed
        // to panel_summary once after the loop.
        FlexPanelAp parentSummary = createParentFlexPanelAp("panel_summary");
        List<JSONObject> amountList = new ArrayList<>(10);
        String currencyType = slipViewv.getString("currencytype");
        // Cached so click can tell whether tab switching is allowed, which happens only in mode 2.
        getPageCache().put(CACHE_CURRENCY_TYPE, currencyType);

        for (DynamicObject entryEntity : entryEntitys) {
            // 2.1 薪酬项目类别-标题
            String displayName = entryEntity.getString("groupdisplayname");
            // isautoendsummary lets the group's amounts count toward its sum and shows that sum in
            // its heading; isautoendtopshow additionally lists the group among the top summary
            // lines.
            boolean summary = entryEntity.getBoolean("isautoendsummary");
            boolean topShow = entryEntity.getBoolean("isautoendtopshow");
            // Each group becomes one JSON object with caption, summary flag, both row arrays,
            // calculation sign and formatted sum; this is the shape updateCurrencyLabelData and
            // createSalaryItemCaption read back.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CAPTION, displayName);
            jsonObject.put(SUMMARY, summary);

            JSONArray oriArray = new JSONArray();
            JSONArray calArray = new JSONArray();

            BigDecimal sum = BigDecimal.ZERO;
            // 2.2  薪酬项目布局
            DynamicObjectCollection subEntryEntitys = entryEntity.getDynamicObjectCollection("subentryentity");
            // Subentries are visited in stored order, so rows appear in the view's configured
            // order.
            for (DynamicObject subEntryEntity : subEntryEntitys) {

                // Per-item flags: emptyDisplay keeps rows for missing or null values as
                // placeholders, zeroDisplay keeps rows for genuine zeros.
                boolean emptyDisplay = subEntryEntity.getBoolean("isemptydisplay");
                String itemDisplayName = subEntryEntity.getString("itemdisplayname");
                boolean zeroDisplay = subEntryEntity.getBoolean("iszerodisplay");

                String itemKey = subEntryEntity.get("salaryitem.id").toString();
                SalaryItemInfoDTO salaryItemInfoDTO = null;
                // The DTO is used only when the item also exists in the master query; otherwise it
                // stays null and the row can only become a placeholder.
                if (itemMap.get(itemKey) != null) {
                    salaryItemInfoDTO = dtoObjMap.get(itemKey);
                }

                // Only calculation amounts of non-zero amount items in a summary group add to the
                // sum; every other row adds zero.
                sum = sum.add(analyzeSalaryItemData(salaryItemInfoDTO, curMap, summary, oriArray, calArray, emptyDisplay, itemDisplayName, zeroDisplay));

            }
            // Rounded once after summing, so per-item amounts keep full precision while being
            // added.
            sum = sum.setScale(itemScale, RoundingMode.HALF_UP);
            jsonObject.put(ORI_ARRAY, oriArray);
            jsonObject.put(CAL_ARRAY, calArray);
            jsonObject.put(CAL_SIGN, calSign);

            String sumAmount = handleAmount(sum, null);

            jsonObject.put(SUM_AMOUNT, sumAmount);
            amountList.add(jsonObject);

            // 2.3 薪酬项目类别汇总 布局
            if (summary && topShow) {
                // A summary line needs at least one calculation row; a group with none has also
                // added nothing to its sum, since every non-zero addition comes with a calculation
                // row.
                if (calArray.size() > 0) {
                    JSONObject json = new JSONObject();
                    json.put(NAME, displayName);
                    json.put(CURRENCY, calSign);
                    json.put(SHOWVALUE, sumAmount);
                    parentSummary = createSalarySummary(parentSummary, json);
                }
            }
        }

        // ArrayList.toString joins the JSONObject strings inside brackets, producing JSON array
        // text that JSONArray.fromObject parses again in updateCurrencyLabelData.
        String amountStr = amountList.toString();
        getPageCache().put(CACHE_ITEM_AMOUNT_LIST, amountStr);
        // drawDynamicPage reads the cache entry just written, so it must come after the put.
        drawDynamicPage(currencyType);
        // Pushed even when no group qualified, which replaces panel_summary with an empty column.
        view.updateControlMetadata(parentSummary.getKey(), parentSummary.createControl());
        //是否显示支付流向
        if (slipViewv.getBoolean("isshowpayflow")) {
            analyzePayflowData(structureSalaryDTO.getIssueFlowInfoDTOList());
        }
    }

    /**
     * Adds display rows for one item to the group's original and calculation arrays according to
     * its show type, and returns what the item adds to the group sum. Only AMOUNT items can return
     * a non-zero value; a null DTO yields a placeholder in both arrays when emptyDisplay is set,
     * and an unlisted show type adds no row.
     */
    private BigDecimal analyzeSalaryItemData(SalaryItemInfoDTO salaryItemInfoDTO, Map<String, Object> curMap, boolean summary, JSONArray oriArray, JSONArray calArray, boolean emptyDisplay, String itemDisplayName, boolean zeroDisplay) {
        BigDecimal amount = BigDecimal.ZERO;
        if (null != salaryItemInfoDTO) {
            String showType = salaryItemInfoDTO.getShowType();
            // 根据不同showtype值展示对应的字段值value
            String value = "";
            if (SWCShowType.AMOUNT.getCode().equals(showType)) {
                boolean isNull = salaryItemInfoDTO.isNull();
                value = salaryItemInfoDTO.getOriAmount();
                // The original-currency row uses the original amount and sign; its return value is
                // dropped because group sums are kept in the calculation currency.
                createDisplayAmountData(curMap.get(String.valueOf(salaryItemInfoDTO.getOriCurrencyId())), oriArray, emptyDisplay, itemDisplayName, zeroDisplay, isNull, showType, value, summary);
                value = salaryItemInfoDTO.getCalAmount();
                // Example: calAmount 1500.00 in a summary group returns 1500.00 to the caller; in
                // a non-summary group the row still shows but zero is returned.
                amount = createDisplayAmountData(curMap.get(String.valueOf(salaryItemInfoDTO.getCalCurrencyId())), calArray, emptyDisplay, itemDisplayName, zeroDisplay, isNull, showType, value, summary);
            } else if (SWCShowType.NUM.getCode().equals(showType) || SWCShowType.INT.getCode().equals(showType)) {
                value = salaryItemInfoDTO.getNumValue();
                // getNumValue must hold numeric text. A plain number is no amount, so it adds
                // nothing to the group sum.

                boolean isNull = salaryItemInfoDTO.isNull();
                createDisplayNumberData(oriArray, calArray, itemDisplayName, emptyDisplay, isNull, zeroDisplay, showType, value);
            } else if (SWCShowType.BOOL.getCode().equals(showType)) {
                value = salaryItemInfoDTO.getBoolValue();
                // Only the text 1 counts as yes; null or any other value shows no.
                value = "1".equals(value) ? ResManager.loadKDString("是", "MobileSalaryDetailPlugin_9", "swc-hspp-formplugin") : ResManager.loadKDString("否", "MobileSalaryDetailPlugin_10", "swc-hspp-formplugin");
                createDisplayData(oriArray, calArray, itemDisplayName, emptyDisplay, showType, value);
            } else if (SWCShowType.TEXT.getCode().equals(showType)) {
                value = salaryItemInfoDTO.getTextValue();
                createDisplayData(oriArray, calArray, itemDisplayName, emptyDisplay, showType, value);
            } else if (SWCShowType.DATE.getCode().equals(showType)) {
                value = salaryItemInfoDTO.getDateValue();
                createDisplayData(oriArray, calArray, itemDisplayName, emptyDisplay, showType, value);
            }
        } else {
            if (emptyDisplay) {
                createEmptyDisplay(oriArray, calArray, itemDisplayName);
            }
        }
        return amount;
    }

    /**
     * Shows a numeric value as its raw text, with no grouping and no currency, in both arrays. A
     * zero flagged null becomes a placeholder only if emptyDisplay is set, a real zero shows only
     * if zeroDisplay is set, and any non-zero value shows even when flagged null. compareTo is
     * used, so 0.00 counts as zero.
     */
    private void createDisplayNumberData(JSONArray oriArray, JSONArray calArray, String itemDisplayName, boolean emptyDisplay, boolean isNull, boolean zeroDisplay, String showType, String value) {
        BigDecimal amount = new BigDecimal(value);
        if (isNull && BigDecimal.ZERO.compareTo(amount) == 0) {
            if (emptyDisplay) {
                createEmptyDisplay(oriArray, calArray, itemDisplayName);
            }
        } else if (!isNull && BigDecimal.ZERO.compareTo(amount) == 0) {
            if (zeroDisplay) {
                createOriginalDisplayData(oriArray, calArray, itemDisplayName, showType, value);
            }
        } else {
            createOriginalDisplayData(oriArray, calArray, itemDisplayName, showType, value);
        }
    }

    /**
     * For text, yes/no and date values an empty value with emptyDisplay set becomes a placeholder;
     * otherwise the value is shown as is, so an empty value without emptyDisplay still yields a
     * row with blank text and its show type set.
     */
    private void createDisplayData(JSONArray oriArray, JSONArray calArray, String itemDisplayName, boolean emptyDisplay, String showType, String value) {
        if (StringUtils.isEmpty(value) && emptyDisplay) {
            createEmptyDisplay(oriArray, calArray, itemDisplayName);
        } else {
            createOriginalDisplayData(oriArray, calArray, itemDisplayName, showType, value);
        }
    }

    /**
     * Puts two separate objects with the same name, type and raw value into the two arrays, so
     * both currency views show the item the same way.
     */
    private void createOriginalDisplayData(JSONArray oriArray, JSONArray calArray, String itemDisplayName, String showtype, String value) {
        JSONObject oriEntry = new JSONObject();
        oriEntry.put(NAME, itemDisplayName);
        oriEntry.put(SHOWTYPE, showtype);
        oriEntry.put(SHOWVALUE, value);
        oriArray.add(oriEntry);

        JSONObject calEntry = new JSONObject();
        calEntry.put(NAME, itemDisplayName);
        calEntry.put(SHOWTYPE, showtype);
        calEntry.put(SHOWVALUE, value);
        calArray.add(calEntry);
    }

    /**
     * Builds one amount row in the given array and returns what it adds to the group sum. Example:
     * isNull false, value 0.00 and zeroDisplay false give no row and zero; value -20.5 in a
     * summary group gives a row showing -20.5 and returns -20.5. Zero is returned for every zero
     * case, so placeholders and hidden rows never change the sum.
     */
    private BigDecimal createDisplayAmountData(Object curSign, JSONArray array, boolean emptyDisplay, String itemDisplayName, boolean zeroDisplay, boolean isNull, String showType, String value, boolean summary) {
        BigDecimal amount = new BigDecimal(value);
        if (isNull && amount.compareTo(BigDecimal.ZERO) == 0) {
            if (emptyDisplay) {
                createEmptyDisplay(array, itemDisplayName);
            }

            return BigDecimal.ZERO;
        } else if (!isNull && BigDecimal.ZERO.compareTo(amount) == 0) {
            if (zeroDisplay) {
                createNotEmptyDisplay(array, itemDisplayName, showType, amount, curSign);
            }

            return BigDecimal.ZERO;
        } else {
            createNotEmptyDisplay(array, itemDisplayName, showType, amount, curSign);

            if (summary) {
                return amount;
            } else {
                return BigDecimal.ZERO;
            }
        }
    }

    /**
     * Placeholder row with blank value and blank show type; the same object instance is passed to
     * both arrays. The blank show type keeps createSalaryItem from adding a currency label.
     */
    private void createEmptyDisplay(JSONArray oriArray, JSONArray calArray, String itemDisplayName) {
        JSONObject subEntry = new JSONObject();
        subEntry.put(NAME, itemDisplayName);
        subEntry.put(SHOWVALUE, "");
        subEntry.put(SHOWTYPE, "");
        oriArray.add(subEntry);
        calArray.add(subEntry);
    }

    /**
     * Single-array variant used for amount items, whose original and calculation rows are built
     * separately.
     */
    private void createEmptyDisplay(JSONArray array, String itemDisplayName) {
        JSONObject subEntry = new JSONObject();
        subEntry.put(NAME, itemDisplayName);
        subEntry.put(SHOWVALUE, "");
        subEntry.put(SHOWTYPE, "");
        array.add(subEntry);
    }

    /**
     * curSign is whatever curMap held for the currency id, or null if that id was not found; the
     * amount is formatted by handleAmount keeping the BigDecimal's own scale.
     */
    private void createNotEmptyDisplay(JSONArray array, String itemDisplayName, String showtype, BigDecimal amount, Object curSign) {
        JSONObject jsonEntry = new JSONObject();
        jsonEntry.put(NAME, itemDisplayName);
        jsonEntry.put(SHOWTYPE, showtype);
        jsonEntry.put(SHOWVALUE, handleAmount(amount, null));
        jsonEntry.put(CURRENCY, curSign);
        array.add(jsonEntry);
    }

    /**
     * Sets the tab labels and the first draw of panel_salaryitem for the view's currency mode.
     * Mode 0 hides the calculation tab and draws original rows; mode 1 hides the original tab,
     * restyles the calculation tab as selected and draws calculation rows; mode 2 keeps both tabs
     * and starts on original rows. Any other mode draws no item rows.
     */
    private void drawDynamicPage(String currencyType) {
        if ("0".equals(currencyType)) {
            //原币
            this.getView().setVisible(Boolean.FALSE, LABELAP_CALCURRENCY);
            ShowPageUtils.setLabelValue(this.getView(), LABELAP_ORICURRENCY, ResManager.loadKDString("原币", "MobileSalaryDetailPlugin_0", "swc-hspp-formplugin"));
            updateCurrencyLabelData(PANEL_SALARYITEM, ORI_ARRAY);
        } else if ("1".equals(currencyType)) {
            //核算币别
            this.getView().setVisible(Boolean.FALSE, LABELAP_ORICURRENCY);
            createCurrencyLabelAp(LABELAP_CALCURRENCY, ResManager.loadKDString("核算币", "MobileSalaryDetailPlugin_1", "swc-hspp-formplugin"), "#FFFFFF", "#4398F0");
            updateCurrencyLabelData(PANEL_SALARYITEM, CAL_ARRAY);
        } else if ("2".equals(currencyType)) {
            //原币+核算币别
            updateCurrencyLabelData(PANEL_SALARYITEM, ORI_ARRAY);
        }
    }

    /**
     * Rebuilds the pay-total currency label for the ￥ case with font size 14 and a -3px left
     * margin, replacing the control by key.
     */
    private void createActualSalaryPayrollLabelAp(String calSign) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(LABELAP_CURRENCY);
        labelAp.setName(new LocaleString(calSign));
        labelAp.setFontSize(14);
        labelAp.setForeColor("FFFFFF");

        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("-3px");
        style.setMargin(margin);
        labelAp.setStyle(style);

        this.getView().updateControlMetadata(labelAp.getKey(), labelAp.createControl());
    }

    /**
     * Builds panel_payflow: a caption followed by the cards SWCBankCardUtils.create makes from one
     * map per flow. Pay type 1 passes bank id and account, pay type 2 omits them, and any other
     * type is skipped, so an empty or unmatched list still produces the panel with only its
     * caption.
     */
    private void analyzePayflowData(List<IssueFlowInfoDTO> issueFlowInfoDTOList) {
        FlexPanelAp parentPayflow = createParentFlexPanelAp(PANEL_PAYFLOW);
        // Grow and shrink 0 keep the panel at its content size inside the page column.
        parentPayflow.setGrow(0);
        parentPayflow.setShrink(0);

        Margin margin = new Margin();
        margin.setLeft("10px");
        margin.setRight("10px");
        margin.setBottom("10px");

        Padding padding = new Padding();
        padding.setLeft("15px");
        padding.setRight("15px");

        Style style = new Style();
        style.setMargin(margin);
        style.setPadding(padding);
        parentPayflow.setStyle(style);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CAPTION, ResManager.loadKDString("-支付流向-", "MobileSalaryDetailPlugin_2", "swc-hspp-formplugin"));
        parentPayflow = createPayFlowCaption(parentPayflow, jsonObject);

        List<Map<String, Object>> list = new ArrayList<>(issueFlowInfoDTOList.size());
        for (IssueFlowInfoDTO issueFlowInfoDTO : issueFlowInfoDTOList) {
            Map<String, Object> map = new HashMap<>(16);
            String payType = issueFlowInfoDTO.getPayType();
            if ("1".equals(payType)) {
                // payType=1，卡片包含银行及账号信息
                map.put("bankId", issueFlowInfoDTO.getBeBankId());
                map.put("account", issueFlowInfoDTO.getBankAccount());
                map.put("accountName", issueFlowInfoDTO.getReceiverName());
                map.put("currency", issueFlowInfoDTO.getPayCurrencyId());
                map.put("relation", issueFlowInfoDTO.getPayRollacrelId());
                map.put("balance", issueFlowInfoDTO.getPayAmount());
                list.add(map);
            } else if ("2".equals(payType)) {
                // payType=2，卡片不含银行及账号信息
                map.put("accountName", issueFlowInfoDTO.getReceiverName());
                map.put("currency", issueFlowInfoDTO.getPayCurrencyId());
                map.put("relation", issueFlowInfoDTO.getPayRollacrelId());
                map.put("balance", issueFlowInfoDTO.getPayAmount());
                list.add(map);
            }
        }

        parentPayflow.getItems().addAll(SWCBankCardUtils.create(list));
        this.getView().updateControlMetadata(parentPayflow.getKey(), parentPayflow.createControl());
    }

    /**
     * Formats an amount as text. With a pattern it goes through double and DecimalFormat; with
     * null it groups the integer part and copies the decimal digits from toPlainString, so the
     * BigDecimal's scale is kept exactly.
     */
    private String handleAmount(BigDecimal amount, String formatType) {
        DecimalFormat df = new DecimalFormat();
        String val;
        if (formatType != null) {
            df.applyPattern(formatType);
            val = df.format(amount.doubleValue());
            // When the pattern has decimals but the formatted text has none, zeros are padded to
            // the pattern's decimal count: pattern "#,##0.##" formats 12 as "12", which becomes
            // "12.00".
            if (formatType.indexOf('.') != -1 && val.indexOf('.') == -1) {
                int length = formatType.substring(formatType.indexOf('.') + 1).length();
                StringBuilder sb = new StringBuilder();
                sb.append(val);
                sb.append('.');

                for (int i = 0; i < length; ++i) {
                    sb.append('0');
                }

                return sb.toString();
            } else {
                return val;
            }
        } else {
            // The pattern ,##0 groups the integer part in threes using the default locale's
            // separator, so 1234567.50 gives 1,234,567 plus .50.
            df.applyPattern(",##0");
            String scale = "";
            String amountStr = amount.toPlainString();
            // toPlainString avoids exponent forms such as "1E+3", which would not split on '.'.
            // amountParts[1] is read only after the check below confirms that a '.' is present.
            String[] amountParts = amountStr.split("\\.");
            if (amountStr.indexOf('.') != -1) {
                scale = '.' + amountParts[1];
            }

            // For -0.50, amountParts[0] is "-0", which formats as "0"; the sign check below turns
            // the result back into "-0.50".
            String intPart = df.format(new BigDecimal(amountParts[0]));
            // "-0" 格式化后会丢失负号，需补回
            if (amount.signum() < 0 && !intPart.startsWith("-")) {
                intPart = "-" + intPart;
            }
            // Example: 1234.50 gives 1,234 and .50, so 1,234.50; 1000 with scale 0 gives 1,000
            // with no decimal part.
            return intPart + scale;
        }
    }

    /**
     * Confirmed slips show the confirmed badge and hide the button container; pending slips show
     * the pending badge and get the clickable confirm label. The badge panel is pushed last under
     * panelap_confirm.
     */
    private void createConfirmStatusFlexPanelAp(boolean confirm) {
        FlexPanelAp flexPanelAp;
        if (confirm) {
            flexPanelAp = createConfirmFlexPanelAp(ResManager.loadKDString("已确认", "MobileSalaryDetailPlugin_7", "swc-hspp-formplugin"), "/icons/mobile/tab_bar/hr_dspb_24_28.png");
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP_CONFIRM);
        } else {
            flexPanelAp = createConfirmFlexPanelAp(ResManager.loadKDString("待确认", "MobileSalaryDetailPlugin_6", "swc-hspp-formplugin"), "/icons/mobile/tab_bar/hr_spwcb_28_28.png");
            createConfirmButtonAp(LABELAP_CONFIRM, ResManager.loadKDString("YES,确认无误", "MobileSalaryDetailPlugin_5", "swc-hspp-formplugin"));
        }
        this.getView().updateControlMetadata(flexPanelAp.getKey(), flexPanelAp.createControl());
    }

    /**
     * Builds the clickable label that triggers updateConfirmStatus; its key must match the one
     * registered in registerListener for the click to arrive.
     */
    private void createConfirmButtonAp(String buttonKey, String confirm) {
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(buttonKey);
        labelAp.setName(new LocaleString(confirm));
        labelAp.setClickable(true);

        labelAp.setForeColor("#FFFFFF");
        labelAp.setBackColor("#4398F0");
        labelAp.setFontSize(14);

        labelAp.setGrow(1);
        labelAp.setShrink(1);
        labelAp.setTextAlign("center");

        Padding padding = new Padding();
        padding.setTop("10px");

        Style style = new Style();
        style.setPadding(padding);
        labelAp.setStyle(style);

        this.getView().updateControlMetadata(labelAp.getKey(), labelAp.createControl());
    }

    /**
     * Returns, without pushing it, a right-aligned row of a 14px status icon and 12px white status
     * text; callers push it under panelap_confirm.
     */
    private FlexPanelAp createConfirmFlexPanelAp(String status, String imageUrl) {
        FlexPanelAp confirmPanelAp = new FlexPanelAp();
        confirmPanelAp.setKey("panelap_confirm");


        confirmPanelAp.setWrap(false);
        confirmPanelAp.setFontSize(12);
        confirmPanelAp.setGrow(0);
        confirmPanelAp.setShrink(1);
        confirmPanelAp.setDirection("row");
        confirmPanelAp.setJustifyContent("flex-end");
        confirmPanelAp.setAlignItems("center");

        ImageAp imageAp = new ImageAp();
        imageAp.setKey("imageap_confirm");
        imageAp.setWidth(new LocaleString("14px"));
        imageAp.setHeight(new LocaleString("14px"));
        imageAp.setImageKey(imageUrl);

        confirmPanelAp.getItems().add(imageAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("status_confirm");
        labelAp.setName(new LocaleString(status));
        labelAp.setFontSize(12);
        labelAp.setForeColor("#FFFFFF");

        Margin margin = new Margin();
        margin.setLeft("5px");
        Style style = new Style();
        style.setMargin(margin);

        labelAp.setStyle(style);
        confirmPanelAp.getItems().add(labelAp);
        return confirmPanelAp;
    }

    /**
     * Appends one row per entry; only the last gets isLast, so a 15px bottom margin closes the
     * group.
     */
    private FlexPanelAp createSalaryItems(FlexPanelAp parentAp, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            if (i == jsonArray.size() - 1) {
                parentAp = createSalaryItem(parentAp, json, true);
            } else {
                parentAp = createSalaryItem(parentAp, json, false);
            }
        }
        return parentAp;
    }

    /**
     * Adds a centred caption row to the payment-flow panel and returns the same parent for
     * chaining.
     */
    private FlexPanelAp createPayFlowCaption(FlexPanelAp parentPayflowAp, JSONObject jsonObject) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("payflowCaptionPanel_1");
        flexPanelAp.setWrap(false);
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("center");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("10px");
        margin.setBottom("10px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);

        parentPayflowAp.getItems().add(flexPanelAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("payflowCaptionLabelAp_2");
        labelAp.setName(new LocaleString(jsonObject.getString(CAPTION)));
        labelAp.setFontSize(16);
        labelAp.setForeColor("#333333");

        flexPanelAp.getItems().add(labelAp);
        return parentPayflowAp;
    }

    /**
     * Appends a row with the grey name on the left, then a growing panel whose empty spacer label
     * pushes the optional minus, currency sign and value to the right.
     */
    private FlexPanelAp createSalaryItem(FlexPanelAp parentAp, JSONObject jsonObject, boolean isLast) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("salaryItemPanel_1");
        flexPanelAp.setWrap(false);
        flexPanelAp.setDirection("row");
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("15px");
        padding.setRight("15px");
        style.setPadding(padding);

        Margin margin = new Margin();
        margin.setTop("10px");
        if (isLast) {
            margin.setBottom("15px");
        }
        style.setMargin(margin);

        flexPanelAp.setStyle(style);
        parentAp.getItems().add(flexPanelAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("salaryItemLabelAp_2");
        labelAp.setName(new LocaleString(jsonObject.getString(NAME)));
        labelAp.setFontSize(14);
        labelAp.setForeColor("#999999");

        flexPanelAp.getItems().add(labelAp);

        FlexPanelAp amountPanelAp = new FlexPanelAp();
        amountPanelAp.setKey("salaryItemPanel_3");
        amountPanelAp.setWrap(false);
        amountPanelAp.setDirection("row");
        amountPanelAp.setAlignItems("flex-end");
        amountPanelAp.setGrow(1);
        amountPanelAp.setShrink(1);
        flexPanelAp.getItems().add(amountPanelAp);

        LabelAp spaceLabelAp = new LabelAp();
        spaceLabelAp.setKey("salaryItemLabelAp_2");
        spaceLabelAp.setName(new LocaleString());
        spaceLabelAp.setGrow(1);
        spaceLabelAp.setShrink(1);
        amountPanelAp.getItems().add(spaceLabelAp);

        String showValue = jsonObject.getString(SHOWVALUE);
        // Placeholder rows have value "" and show type "", so they get neither this label nor a
        // currency sign. A negative value shows its minus once, in this label.
        if (showValue.startsWith("-")) {
            showValue = showValue.substring(1);
            LabelAp chargeLabelAp = new LabelAp();
            chargeLabelAp.setKey("chargeLabelAp");
            chargeLabelAp.setName(new LocaleString("-"));
            amountPanelAp.getItems().add(chargeLabelAp);

        }

        // Only AMOUNT rows carry a sign, and the minus label is added before it, so -50.00 in ￥
        // shows as -, ￥, 50.00.
        if (SWCShowType.AMOUNT.getCode().equals(jsonObject.get(SHOWTYPE))) {
            LabelAp currencyLabel = new LabelAp();
            currencyLabel.setKey("salaryItemLabelAp_4");
            currencyLabel.setFontSize(14);
            currencyLabel.setForeColor("#333333");

            style = new Style();
            margin = new Margin();
            margin.setLeft("5px");
            margin.setRight("5px");
            style.setMargin(margin);

            currencyLabel.setStyle(style);
            currencyLabel.setName(new LocaleString(jsonObject.getString(CURRENCY)));
            amountPanelAp.getItems().add(currencyLabel);
        }

        LabelAp amountLabel = new LabelAp();
        amountLabel.setKey("salaryItemLabelAp_5");
        amountLabel.setName(new LocaleString(showValue));
        amountLabel.setFontSize(14);
        amountLabel.setForeColor("#333333");
        amountPanelAp.getItems().add(amountLabel);
        return parentAp;
    }

    /**
     * Top-level column container that stretches children to full width; callers fill it and push
     * it by key, which replaces the existing control of that key.
     */
    private FlexPanelAp createParentFlexPanelAp(String panelKey) {
        FlexPanelAp parentFlexPanelAp = new FlexPanelAp();
        parentFlexPanelAp.setKey(panelKey);
        parentFlexPanelAp.setWrap(false);
        parentFlexPanelAp.setDirection("column");
        parentFlexPanelAp.setAlignItems("stretch");
        parentFlexPanelAp.setGrow(1);
        parentFlexPanelAp.setShrink(0);
        return parentFlexPanelAp;
    }

    /**
     * Adds a group heading row. For a summary group it also shows the calculation sign and the
     * rounded group sum on the right; both come from the calculation currency even while
     * original-currency rows are displayed.
     */
    private FlexPanelAp createSalaryItemCaption(FlexPanelAp parentAp, JSONObject jsonObject) {

        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("salaryItemCaptionPanel_1");
        flexPanelAp.setWrap(false);
        flexPanelAp.setDirection("row");
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        margin.setBottom("5px");
        style.setMargin(margin);

        Padding padding = new Padding();
        padding.setLeft("15px");
        padding.setRight("15px");
        style.setPadding(padding);

        flexPanelAp.setStyle(style);

        parentAp.getItems().add(flexPanelAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("salaryItemCaptionLabelAp_2");
        labelAp.setName(new LocaleString(jsonObject.getString(CAPTION)));
        labelAp.setFontSize(16);
        labelAp.setForeColor("#333333");
        flexPanelAp.getItems().add(labelAp);

        if (jsonObject.getBoolean(SUMMARY)) {
            FlexPanelAp amountPanelAp = new FlexPanelAp();
            amountPanelAp.setKey("salaryItemCaptionLabelAp_3");
            amountPanelAp.setWrap(false);
            amountPanelAp.setDirection("row");
            amountPanelAp.setAlignItems("flex-end");
            amountPanelAp.setGrow(1);
            amountPanelAp.setShrink(1);
            flexPanelAp.getItems().add(amountPanelAp);


            LabelAp spaceLabelAp = new LabelAp();
            spaceLabelAp.setKey("salaryItemCaptionLabelAp_2");
            spaceLabelAp.setName(new LocaleString());
            spaceLabelAp.setGrow(1);
            spaceLabelAp.setShrink(1);
            amountPanelAp.getItems().add(spaceLabelAp);


            LabelAp signLabel = new LabelAp();
            signLabel.setKey("salaryItemCaptionLabelAp_4");
            signLabel.setFontSize(16);
            signLabel.setForeColor("#333333");

            style = new Style();
            margin = new Margin();
            margin.setLeft("5px");
            margin.setRight("5px");
            style.setMargin(margin);

            signLabel.setStyle(style);
            signLabel.setName(new LocaleString(jsonObject.getString(CAL_SIGN)));
            amountPanelAp.getItems().add(signLabel);


            LabelAp amountLabel = new LabelAp();
            amountLabel.setKey("salaryItemCaptionLabelAp_5");
            amountLabel.setName(new LocaleString(jsonObject.getString(SUM_AMOUNT)));
            amountLabel.setFontSize(16);
            amountLabel.setForeColor("#333333");
            amountPanelAp.getItems().add(amountLabel);
        }

        return parentAp;
    }

    /**
     * Adds the separator between groups: two 16px circles with -8px outer margins at the panel
     * edges, where the panel hides overflow, and a dashed 1px line between them.
     */
    private void createDotFlexPanelAp(FlexPanelAp panelAp) {
        FlexPanelAp dotPanelAp = new FlexPanelAp();
        dotPanelAp.setKey("dotPanelAp");
        dotPanelAp.setGrow(1);
        dotPanelAp.setShrink(0);
        dotPanelAp.setOverflow("hidden");
        dotPanelAp.setWrap(false);
        dotPanelAp.setDirection("row");
        dotPanelAp.setJustifyContent("flex-end");
        dotPanelAp.setAlignItems("center");

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("dotLabel_1");
        labelAp.setWidth(new LocaleString("16px"));
        labelAp.setHeight(new LocaleString("16px"));
        labelAp.setForeColor("#F1F8FF");
        labelAp.setBackColor("#F1F8FF");
        labelAp.setGrow(0);
        labelAp.setShrink(0);
        labelAp.setRadius("50px");

        Margin margin = new Margin();
        margin.setLeft("-8px");
        Style style = new Style();
        style.setMargin(margin);
        labelAp.setStyle(style);

        dotPanelAp.getItems().add(labelAp);


        labelAp = new LabelAp();
        labelAp.setKey("dotLabel_2");
        labelAp.setForeColor("#E5E5E5");
        labelAp.setGrow(1);
        labelAp.setShrink(0);
        labelAp.setHeight(new LocaleString("1px"));
        style = new Style();
        Border border = new Border();
        border.setTop("1px_dashed_#E5E5E5");
        style.setBorder(border);
        labelAp.setStyle(style);
        dotPanelAp.getItems().add(labelAp);


        labelAp = new LabelAp();
        labelAp.setKey("dotLabel_3");
        labelAp.setWidth(new LocaleString("16px"));
        labelAp.setHeight(new LocaleString("16px"));
        labelAp.setForeColor("#F1F8FF");
        labelAp.setBackColor("#F1F8FF");
        labelAp.setRadius("50px");
        style = new Style();
        margin = new Margin();
        margin.setRight("-8px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        dotPanelAp.getItems().add(labelAp);
        panelAp.getItems().add(dotPanelAp);
    }

    /**
     * Appends one summary line of group name, colon, calculation sign and formatted sum to the
     * container and returns it.
     */
    private FlexPanelAp createSalarySummary(FlexPanelAp parentSummary, JSONObject jsonObject) {

        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("summaryPanelAp_1");
        flexPanelAp.setWrap(false);
        flexPanelAp.setDirection("row");
        flexPanelAp.setJustifyContent("space-between");
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("10px");
        style.setPadding(padding);

        flexPanelAp.setStyle(style);

        FlexPanelAp summaryItemAp = new FlexPanelAp();
        summaryItemAp.setKey("summaryPanelAp_2");
        summaryItemAp.setWrap(false);
        summaryItemAp.setGrow(0);
        summaryItemAp.setShrink(1);
        summaryItemAp.setDirection("row");
        flexPanelAp.getItems().add(summaryItemAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("summaryLabelAp_1");
        labelAp.setName(new LocaleString(jsonObject.getString(NAME)));
        labelAp.setFontSize(12);
        labelAp.setForeColor("#FFFFFF");

        summaryItemAp.getItems().add(labelAp);

        labelAp = new LabelAp();
        labelAp.setKey("summaryLabelAp_2");
        labelAp.setName(new LocaleString(":"));
        labelAp.setFontSize(12);
        labelAp.setShrink(0);
        labelAp.setForeColor("#FFFFFF");

        summaryItemAp.getItems().add(labelAp);

        FlexPanelAp amountPanelAp = new FlexPanelAp();
        amountPanelAp.setKey("summaryLabelAp_3");
        amountPanelAp.setWrap(false);
        amountPanelAp.setDirection("row");
        amountPanelAp.setJustifyContent("flex-end");
        amountPanelAp.setGrow(0);
        amountPanelAp.setShrink(1);
        flexPanelAp.getItems().add(amountPanelAp);

        LabelAp currencyLabel = new LabelAp();
        currencyLabel.setKey("summaryLabelAp_4");
        currencyLabel.setName(new LocaleString(jsonObject.getString(CURRENCY)));
        currencyLabel.setFontSize(12);
        currencyLabel.setShrink(0);
        currencyLabel.setForeColor("#FFFFFF");

        style = new Style();
        Margin margin = new Margin();
        margin.setRight("2px");
        style.setMargin(margin);

        currencyLabel.setStyle(style);
        amountPanelAp.getItems().add(currencyLabel);

        LabelAp amountLabel = new LabelAp();
        amountLabel.setKey("summaryLabelAp_5");
        amountLabel.setName(new LocaleString(jsonObject.getString(SHOWVALUE)));
        amountLabel.setFontSize(12);
        amountLabel.setForeColor("#FFFFFF");
        amountPanelAp.getItems().add(amountLabel);

        parentSummary.getItems().add(flexPanelAp);

        return parentSummary;
    }

    /**
     * Currency tabs act only in mode 2: the clicked tab turns white on blue, the other blue on
     * white, and the items panel is redrawn from cache. The confirm label uses the cached calendar
     * id, the remark label opens a floating dialog with the cached remark, and the close image
     * hides the notice.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (IMAG_CLOSE.equals(key)) {
            this.getView().setVisible(Boolean.FALSE, PANEL_NOTICE);
        } else if (LABELAP_ORICURRENCY.equals(key)) {
            String currencyType = getPageCache().get(CACHE_CURRENCY_TYPE);
            if ("2".equals(currencyType)) {
                createCurrencyLabelAp(LABELAP_ORICURRENCY, ResManager.loadKDString("原币", "MobileSalaryDetailPlugin_0", "swc-hspp-formplugin"), "#FFFFFF", "#4398F0");
                createCurrencyLabelAp(LABELAP_CALCURRENCY, ResManager.loadKDString("核算币", "MobileSalaryDetailPlugin_1", "swc-hspp-formplugin"), "#4398F0", "#FFFFFF");
                updateCurrencyLabelData(PANEL_SALARYITEM, ORI_ARRAY);
            }
        } else if (LABELAP_CALCURRENCY.equals(key)) {
            String currencyType = getPageCache().get(CACHE_CURRENCY_TYPE);
            if ("2".equals(currencyType)) {
                createCurrencyLabelAp(LABELAP_ORICURRENCY, ResManager.loadKDString("原币", "MobileSalaryDetailPlugin_0", "swc-hspp-formplugin"), "#4398F0", "#FFFFFF");
                createCurrencyLabelAp(LABELAP_CALCURRENCY, ResManager.loadKDString("核算币", "MobileSalaryDetailPlugin_1", "swc-hspp-formplugin"), "#FFFFFF", "#4398F0");
                updateCurrencyLabelData(PANEL_SALARYITEM, CAL_ARRAY);
            }
        } else if (LABELAP_CONFIRM.equals(key)) {
            // The cached id is a String, used as the filter value on salarycalendar.id.
            Object id = getPageCache().get("salarycalendarid");
            updateConfirmStatus(id);
        } else if (LABELAP_DESCRIPTION.equals(key)) {
            String remark = getPageCache().get("remarkinfo");

            HashMap<String, Object> paramMap = new HashMap<>();
            HashMap<String, Object> customParam = new HashMap<>();

            paramMap.put("formId", "hspp_mobileremarkdialog");
            paramMap.put("showType", ShowType.Floating);
            paramMap.put("formName", ResManager.loadKDString("发薪明细", "MobileSalaryDetailPlugin_8", "swc-hspp-formplugin"));
            customParam.put("remarkinfo", remark);
            paramMap.put("customParam", customParam);
            ShowPageUtils.showMobileForm(paramMap, this);
        }

    }

    /**
     * Rebuilds the whole item panel from the cached group JSON for one array key, oriArray or
     * calArray. Groups with no rows in that array are skipped entirely, heading included, and
     * count tracks how many groups were drawn so a separator goes before each drawn group except
     * the first.
     */
    private void updateCurrencyLabelData(String salaryItemKey, String datatype) {
        String cacheAmount = getPageCache().get(CACHE_ITEM_AMOUNT_LIST);
        // Parses the text written by analyzeSlipData, so that cache entry must exist before any
        // redraw.
        JSONArray amountArr = JSONArray.fromObject(cacheAmount);
        FlexPanelAp parentSalary = createParentFlexPanelAp(salaryItemKey);

        int count = 0;
        for (int i = 0; i < amountArr.size(); i++) {
            JSONObject object = amountArr.getJSONObject(i);
            JSONArray array = object.getJSONArray(datatype);
            if (array.size() > 0) {
                // Example: with groups A empty, B and C filled, B is drawn with count 0 and gets
                // no separator; C follows with count 1 and gets one.
                if (isNotEmpty(count, i, amountArr, datatype)) {
                    createDotFlexPanelAp(parentSalary);
                }
                parentSalary = createSalaryItemCaption(parentSalary, object);
                parentSalary = createSalaryItems(parentSalary, array);
                count++;
            }
        }

        // Replacing the container by key discards the rows of the previously shown tab.
        this.getView().updateControlMetadata(parentSalary.getKey(), parentSalary.createControl());
    }

    /**
     * Returns false while count is 0. Otherwise it scans from index for a group with rows in the
     * array; as the caller only calls it for a group that has rows, it returns true on that first
     * group.
     */
    private boolean isNotEmpty(int count, int index, JSONArray amountArr, String datatype) {
        for (int i = index; i < amountArr.size(); i++) {
            JSONObject object = amountArr.getJSONObject(i);
            JSONArray arr = object.getJSONArray(datatype);
            if (count == 0) {
                continue;
            }
            if (arr.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a tab label by key with the given colours, white text on blue marking the selected
     * tab; it stays clickable so later switches still arrive.
     */
    private void createCurrencyLabelAp(String currencyKey, String name, String foreColor, String backColor) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(currencyKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setClickable(true);
        labelAp.setFontSize(12);
        labelAp.setForeColor(foreColor);
        labelAp.setBackColor(backColor);
        labelAp.setGrow(0);
        labelAp.setShrink(1);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("10px");
        padding.setRight("10px");
        style.setPadding(padding);
        labelAp.setStyle(style);

        labelAp.setTextAlign("center");

        this.getView().updateControlMetadata(labelAp.getKey(), labelAp.createControl());
    }

    /**
     * Supplies controls for the close image and the remark label, which exist only as generated
     * metadata, and attaches this plugin as their click listener so click receives their events.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if (IMAG_CLOSE.equals(key)) {
            Image image = new Image();
            image.setKey(key);
            image.setView(getView());
            image.addClickListener(this);
            e.setControl(image);
        } else if (LABELAP_DESCRIPTION.equals(key)) {
            Label label = new Label();
            label.setKey(key);
            label.setView(getView());
            label.addClickListener(this);
            e.setControl(label);
        }
    }

    /**
     * Builds the notice bar panel_notice: an icon and a clickable remark label on the left, a
     * clickable close image on the right. Its keys match those handled in onGetControl and click.
     */
    private void createRemarkFlexPanelAp(String remark) {
        FlexPanelAp noticePanelAp = new FlexPanelAp();
        noticePanelAp.setKey(PANEL_NOTICE);
        noticePanelAp.setBackColor("#FFF4D9");
        noticePanelAp.setGrow(0);
        noticePanelAp.setShrink(0);
        noticePanelAp.setWrap(false);
        noticePanelAp.setDirection("row");
        noticePanelAp.setJustifyContent("space-between");
        noticePanelAp.setAlignItems("center");
        noticePanelAp.setRadius("4px");
        noticePanelAp.setHeight(new LocaleString("30px"));

        Margin margin = new Margin();
        margin.setTop("8px");
        margin.setBottom("7px");
        margin.setLeft("8px");
        margin.setRight("8px");

        Padding padding = new Padding();
        padding.setTop("5px");
        padding.setBottom("5px");


        Style style = new Style();
        style.setMargin(margin);
        style.setPadding(padding);

        noticePanelAp.setStyle(style);

        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("noticepanelap_1");
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);
        flexPanelAp.setWrap(false);
        flexPanelAp.setDirection("row");
        flexPanelAp.setAlignItems("center");
        noticePanelAp.getItems().add(flexPanelAp);

        ImageAp imageAp = new ImageAp();
        imageAp.setKey("image_notice");
        imageAp.setWidth(new LocaleString("15px"));
        imageAp.setHeight(new LocaleString("15px"));
        imageAp.setImageKey("/icons/mobile/other/hr_tzxx_32_32.png");
        imageAp.setGrow(0);
        imageAp.setShrink(0);

        margin = new Margin();
        margin.setLeft("10px");
        margin.setRight("10px");
        style = new Style();
        style.setMargin(margin);

        imageAp.setStyle(style);
        flexPanelAp.getItems().add(imageAp);


        LabelAp labelAp = new LabelAp();
        labelAp.setKey(LABELAP_DESCRIPTION);
        // The full remark is shown here; clicking it opens the same text in the remark dialog.
        labelAp.setName(new LocaleString(remark));
        labelAp.setFontSize(12);
        labelAp.setForeColor("#F49C44");
        labelAp.setGrow(0);
        labelAp.setShrink(1);
        labelAp.setClickable(true);
        flexPanelAp.getItems().add(labelAp);

        FlexPanelAp closePanelAp = new FlexPanelAp();
        closePanelAp.setKey("noticepanelap_2");
        closePanelAp.setBackColor("#FFF2DD");
        closePanelAp.setGrow(0);
        closePanelAp.setShrink(0);
        closePanelAp.setWrap(false);
        closePanelAp.setDirection("row");
        closePanelAp.setJustifyContent("flex-end");
        closePanelAp.setAlignItems("center");
        noticePanelAp.getItems().add(closePanelAp);

        imageAp = new ImageAp();
        imageAp.setKey(IMAG_CLOSE);
        imageAp.setWidth(new LocaleString("15px"));
        imageAp.setHeight(new LocaleString("15px"));
        imageAp.setImageKey("/icons/mobile/search_bar/icon_close_default_40_40.png");
        imageAp.setClickable(true);
        imageAp.setGrow(0);
        imageAp.setShrink(0);

        margin = new Margin();
        margin.setRight("2px");
        style = new Style();
        style.setMargin(margin);
        imageAp.setStyle(style);
        closePanelAp.getItems().add(imageAp);

        this.getView().updateControlMetadata(noticePanelAp.getKey(), noticePanelAp.createControl());

    }

    /**
     * On the first view of a calendar's slip, shows the remark notice when a remark exists, saves
     * the viewed flag, hides the parent page's _labelap_check_ control and sends the parent's form
     * action. Later views, or a calendar without a status row, change nothing, so the notice
     * appears only once.
     */
    private void updateViewStatus(Object id, String remark) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);
        DynamicObject dobj = helper.queryOne(ISVIEW, new QFilter[]{filter});
        if (null != dobj) {
            boolean viewstatus = dobj.getBoolean(ISVIEW);
            if (!viewstatus) {
                if (!StringUtils.isEmpty(remark)) {
                    createRemarkFlexPanelAp(remark);
                }
                dobj.set(ISVIEW, "1");
                helper.saveOne(dobj);
                this.getView().getParentView().setVisible(Boolean.FALSE, "_labelap_check_");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Sets and saves the confirmed flag if not yet set, then updates both views: panelap_confirm
     * here becomes the confirmed badge and the button container is hidden, while the parent's
     * flexpanelap_confirm is replaced by a green confirmed icon and label. A click after
     * confirmation changes nothing.
     */
    private void updateConfirmStatus(Object id) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);
        DynamicObject dobj = helper.queryOne(ISCONFIRM, new QFilter[]{filter});

        if (null != dobj) {
            boolean confirmstatus = dobj.getBoolean(ISCONFIRM);
            if (!confirmstatus) {
                dobj.set(ISCONFIRM, "1");
                helper.saveOne(dobj);

                FlexPanelAp flexPanelAp = createConfirmFlexPanelAp(ResManager.loadKDString("已确认", "MobileSalaryDetailPlugin_7", "swc-hspp-formplugin"), "/icons/mobile/tab_bar/hr_dspb_24_28.png");
                this.getView().updateControlMetadata(flexPanelAp.getKey(), flexPanelAp.createControl());
                this.getView().setVisible(Boolean.FALSE, FLEXPANELAP_CONFIRM);
                FlexPanelAp confirmPanelAp = new FlexPanelAp();
                confirmPanelAp.setKey("flexpanelap_confirm");
                confirmPanelAp.setGrow(1);
                confirmPanelAp.setShrink(0);
                confirmPanelAp.setDirection("row");
                confirmPanelAp.setJustifyContent("flex-end");
                createImageAp("imageap_confirm", "/icons/mobile/tab_bar/hr_spwc_28_28.png", "labelap_confirm", ResManager.loadKDString("已确认", "MobileSalaryDetailPlugin_7", "swc-hspp-formplugin"), "#18BC71", confirmPanelAp);
                this.getView().getParentView().updateControlMetadata(confirmPanelAp.getKey(), confirmPanelAp.createControl());
                // Sends the parent view's actions so its replaced control is delivered along with
                // this page's response.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Appends a 14px icon and a 10px coloured label with a 5px left gap to the given panel.
     */
    private void createImageAp(String imageKey, String iconUrl, String labelKey, String name, String foreColor, FlexPanelAp panelAp) {
        ImageAp imageAp = new ImageAp();
        imageAp.setKey(imageKey);
        imageAp.setWidth(new LocaleString("14px"));
        imageAp.setHeight(new LocaleString("14px"));
        imageAp.setImageKey(iconUrl);
        panelAp.getItems().add(imageAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey(labelKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setFontSize(10);
        labelAp.setForeColor(foreColor);

        Margin margin = new Margin();
        margin.setLeft("5px");
        Style style = new Style();
        style.setMargin(margin);
        labelAp.setStyle(style);

        panelAp.getItems().add(labelAp);
    }


    /**
     * On close, refreshes the parent view and sends its actions, so flags changed here, viewed or
     * confirmed, can show on the parent page.
     */
    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        getView().getParentView().updateView();
        getView().sendFormAction(this.getView().getParentView());
    }
}
