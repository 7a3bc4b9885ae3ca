/*
 * Builds the mobile salary slip calendar for the signed-in user. beforeBindData loads that user's
 * slip status records, newest first, that are not recycled and have not yet passed their invalid
 * time. createSalaryCalendarFlexPanelAp then builds year and month containers and fills the shared
 * maps flexMap, modelMap, objectMap, yearMonthRepeatMap and yearMonthList. beforeBindData walks
 * flexMap to open a detail form in each slip slot and a blank-slip form in each empty month, then
 * adds a summary line chosen by the newest record's query scope. The maps must be filled before
 * any show method reads them; with no records, only an empty-state notice is shown.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * 我的工资表主页面
 */
public class MobileSalaryCalendarPlugin extends AbstractMobBillPlugIn {
    private final static Log logger = LogFactory.getLog(MobileSalaryCalendarPlugin.class);
    /**
     * Image path shown in the empty-state notice when the user has no slip records.
     */
    private final static String IMAGE_BLANK_SALARYSLIP = "/images/mobile/emotion/hr_zwgzt_119_120.png";
    private final static String FLEXPANELAP_SALARYLIST = "flexpanelap_salarylist";
    private final static String FLEXPANELAP_DESCRIPTION = "flexpanelap_description";
    /**
     * Same '/' as SPLIT_SYMBOL, so keys built with this char can be split back with SPLIT_SYMBOL,
     * e.g. "2024/3" splits to year "2024" and month "3".
     */
    private final static char SPLICING_SYMBOL = '/';
    private final static String SPLIT_SYMBOL = "/";
    private final static char SALARYSLIP_SYMBOL = '_';
    /**
     * Page cache key under which the list of every record's year/month is stored as its toString
     * form, e.g. "[2024/3, 2024/3, 2024/1]".
     */
    private final static String PAGE_MONTH_CACHE = "page_month_cache";
    /**
     * One "year/month" entry per slip record, duplicates kept, so its size is the total slip count
     * shown in the summary.
     */
    private List<String> yearMonthList = new ArrayList<>();
    /**
     * Number of slip records per "year/month" key; a value above 1 marks a month with several
     * slips.
     */
    private Map<String, Integer> yearMonthRepeatMap = new HashMap<>();
    /**
     * Month containers keyed by "year/month", in insertion order from the newest month back to the
     * oldest; beforeBindData iterates this order.
     */
    private Map<String, FlexPanelAp> flexMap = new LinkedHashMap<>();
    /**
     * Slip models per "year/month", each list in query order (newest release first); months
     * without slips have no entry.
     */
    private Map<String, List<SalaryCalendarModel>> modelMap = new LinkedHashMap<>();
    /**
     * Slip status records by id, so showSalaryDataPanel can read the full record behind a model.
     */
    private Map<Long, DynamicObject> objectMap = new LinkedHashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The user id is used directly as the person id in the filter below.
        String personId = RequestContext.get().getUserId();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.person.id", "=", personId);
        filter.and(new QFilter("isrecycle", "=", "0"));
        filter.and(new QFilter("invalidtime", ">", new Date()));
        // Ordering by release time descending is relied on later: index 0 is the newest record and
        // the last index the oldest.
        DynamicObject[] dynamicObjects = helper.query(selectProperties + ",id", new QFilter[]{ filter }, "salarycalendar.releasetime desc");
        if (dynamicObjects == null || dynamicObjects.length == 0) {

            // The notice replaces the "flexpanelap" control, and nothing else is rendered.
            createBlankSalarySlipNotice("flexpanelap");

            return;
        }
        FlexPanelAp flexPanelAp = createSalaryCalendarFlexPanelAp(FLEXPANELAP_SALARYLIST, dynamicObjects);
        // A null panel means the current time is before the oldest release time, and then nothing
        // is rendered at all.
        if (flexPanelAp != null) {
            // Computed before any detail form is opened, from the counts filled while the panel
            // was built.
            Map<Integer, List<String>> maxMap = maxValueYearMonthMap();
            Set<String> keySet = flexMap.keySet();
            for (String key : keySet) {
                List<SalaryCalendarModel> modelList = modelMap.get(key);
                if (modelList != null) {
                    for (int index = 0; index < modelList.size(); index++) {
                        SalaryCalendarModel model = modelList.get(index);
                        if (index == modelList.size() - 1) {
                            model.setLast(true);
                        }
                        // Target key "flexpanelap_salarylist/2024/3/1" matches the slip container
                        // created in createSalarySlipFlexPanelAp, because index + 1 equals the
                        // 1-based count assigned to the same record in query order.
                        showSalaryDataPanel(FLEXPANELAP_SALARYLIST + SPLIT_SYMBOL + key + SPLICING_SYMBOL + (index + 1), model);
                    }
                } else {
                    // A key such as "2024/3" yields month "3", which is passed to the blank-slip
                    // form.
                    String month = key.split(SPLIT_SYMBOL)[1];
                    showBlankSlipPanel(FLEXPANELAP_SALARYLIST + SPLIT_SYMBOL + key, month);
                }
            }
            // 说明文本
            DynamicObject salaryViewv = dynamicObjects[0].getDynamicObject("salarycalendar.salaryviewv");
            helper = new SWCDataServiceHelper("hsbs_salaryslipviewhis");
            DynamicObject slipView = helper.queryOriginalOne("queryscope", salaryViewv.get("id"));
            String queryScope = slipView.getString("queryscope");
            // Only scopes "0", "4" and "5" produce a summary line; any other value leaves the
            // description area empty.
            switch (queryScope) {
                case "0":
                    showStatFlexPanel(maxMap, ResManager.loadKDString("至今", "MobileSalaryCalendarPlugIn_4", "swc-hspp-formplugin"));
                    break;
                case "4":
                    showStatFlexPanel(maxMap, ResManager.loadKDString("半年内", "MobileSalaryCalendarPlugIn_2", "swc-hspp-formplugin"));
                    break;
                case "5":
                    showStatFlexPanel(maxMap, ResManager.loadKDString("今年", "MobileSalaryCalendarPlugIn_3", "swc-hspp-formplugin"));
                    break;
                case "1":
                case "2":
                case "3":
                default:
                    break;
            }
            // Pushes the whole rebuilt calendar container to the client in one metadata update.
            getView().updateControlMetadata(FLEXPANELAP_SALARYLIST, flexPanelAp.createControl());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Only when embedded in a parent page is that page's button-enable flag cached as true.
        if (getView().getParentView() != null) {
            SalaryPwdHelper.setPageBtnEnableCache(getView().getParentView().getPageId(), Boolean.TRUE);
        }
    }

    /**
     * Builds a centred column holding an image above a grey label and pushes it into the control
     * named by key.
     */
    private void createBlankSalarySlipNotice(String key) {
        // 流式布局
        FlexPanelAp panelAp = new SWCFlexPanelAp.Builder(key).setWrap(false).setDirection("column").setAlignItems("center").setFontSize(14).setGrow(1).setShrink(1).setPaddingTop("165px").build();
        // 图片
        ImageAp imageAp = new ImageAp();
        imageAp.setKey("imageap_notice");
        imageAp.setImageKey(IMAGE_BLANK_SALARYSLIP);
        panelAp.getItems().add(imageAp);
        // 说明文本
        LabelAp labelAp = new SWCLabelAp.Builder("labelap_notice").setFontSize(15).setForeColor("#666666").setName(ResManager.loadKDString("暂无可查询工资条~", "MobileSalaryCalendarPlugIn_11", "swc-hspp-formplugin")).setMarginTop("13px").build();
        panelAp.getItems().add(labelAp);

        // 设置控件
        getView().updateControlMetadata(panelAp.getKey(), panelAp.createControl());
    }

    /**
     * Assembles "you <scope> received N slips" and, when some month has more than one slip,
     * appends the list of busiest months and their count before a trailing empty label.
     */
    private void showStatFlexPanel(Map<Integer, List<String>> maxMap, String statScope) {
        String statLabelApKey = "label_description";
        FlexPanelAp statPanelAp = createStatFlexPanelAp(FLEXPANELAP_DESCRIPTION, statScope, statLabelApKey);

        if (maxMap.size() > 0) {
            createSpecialStatPanelAp(maxMap, statPanelAp);
        }
        createStatSymbolLabelAp(statPanelAp, statLabelApKey);

        // 设置控件
        getView().updateControlMetadata(statPanelAp.getKey(), statPanelAp.createControl());

    }

    /**
     * Finds the months with the highest slip count, counting only months with more than one slip.
     * The result holds at most one key, that count, mapped to its months. Since the map only ever
     * holds maxCount, a count equal to it finds the existing list and is appended, while a larger
     * count clears the map and starts over. Example: {2023/5=2, 2023/6=3, 2023/7=3} gives
     * {3=[2023/6, 2023/7]}, with list order following HashMap iteration. If every month has one
     * slip, the result is empty.
     */
    private Map<Integer, List<String>> maxValueYearMonthMap() {
        Map<Integer, List<String>> maxMap = new HashMap<>(16);
        Integer maxCount = 0;
        for (Map.Entry<String, Integer> entry : yearMonthRepeatMap.entrySet()) {
            Integer count = entry.getValue();
            if (count > 1 && count >= maxCount) {
                List<String> list = maxMap.get(count);
                if (list != null) {
                    list.add(entry.getKey());
                } else {
                    maxMap.clear();
                    list = new ArrayList<>(10);
                    list.add(entry.getKey());
                    maxMap.put(count, list);
                    maxCount = count;
                }
            }
        }
        return maxMap;
    }

    /**
     * Keys are the base key plus the current item count, giving suffixes 0, 1 and 2 for the three
     * labels. The middle label shows yearMonthList.size(), the total number of slip records, in
     * orange.
     */
    private FlexPanelAp createStatFlexPanelAp(String key, String statScope, String statLabelApKey) {
        // 父流式布局 横向
        FlexPanelAp statFlexPanelAp = new SWCFlexPanelAp.Builder(key).setDirection("row").setAlignItems("stretch").setGrow(0).setShrink(0).setPaddingTop("15px").setPaddingLeft("15px").setPaddingRight("22px").build();
        LabelAp scopeLabelAp = new SWCLabelAp.Builder(statLabelApKey + statFlexPanelAp.getItems().size()).setName(String.format(ResManager.loadKDString("您%s总共收到了", "MobileSalaryCalendarPlugIn_6", "swc-hspp-formplugin"), statScope)).setFontSize(14).setForeColor("#666666").build();
        statFlexPanelAp.getItems().add(scopeLabelAp);
        // 工资条数
        LabelAp countLabelAp = new SWCLabelAp.Builder(statLabelApKey + statFlexPanelAp.getItems().size()).setName(String.valueOf(yearMonthList.size())).setFontSize(14).setForeColor("#FF9400").setMarginLeft("2px").setMarginRight("2px").build();
        statFlexPanelAp.getItems().add(countLabelAp);
        // 说明文本
        LabelAp slipLabelAp = new SWCLabelAp.Builder(statLabelApKey + statFlexPanelAp.getItems().size()).setName(ResManager.loadKDString("份工资条", "MobileSalaryCalendarPlugIn_7", "swc-hspp-formplugin")).setFontSize(14).setForeColor("#666666").build();
        statFlexPanelAp.getItems().add(slipLabelAp);
        return statFlexPanelAp;
    }

    /**
     * Precondition: maxMap is non-empty, since findFirst().get() would throw otherwise. It reads
     * the single month list and count produced by maxValueYearMonthMap.
     */
    private void createSpecialStatPanelAp(Map<Integer, List<String>> maxMap, FlexPanelAp statPanelAp) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey("label_description4");
        labelAp.setName(new LocaleString(ResManager.loadKDString("，且在", "MobileSalaryCalendarPlugIn_8", "swc-hspp-formplugin")));
        labelAp.setFontSize(14);
        labelAp.setForeColor("#666666");
        statPanelAp.getItems().add(labelAp);
        // The list is sorted in place, so the list stored in maxMap is reordered as well.
        List<String> keyList = maxMap.values().stream().findFirst().get();
        // 年月排序，按年、月的数值先后
        keyList.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String[] yearMonth1 = o1.split(SPLIT_SYMBOL);
                String[] yearMonth2 = o2.split(SPLIT_SYMBOL);
                // Compares numerically rather than as text, so "2023/9" sorts before "2023/10",
                // which a string comparison would reverse.
                int result = Integer.compare(Integer.parseInt(yearMonth1[0]), Integer.parseInt(yearMonth2[0]));
                return result != 0 ? result : Integer.compare(Integer.parseInt(yearMonth1[1]), Integer.parseInt(yearMonth2[1]));
            }
        });
        // Writes each busiest month as its own label and puts a "、" separator label between
        // neighbours but not after the last one, e.g. "2023/6、2023/7".
        for (int i = 0; i < keyList.size(); i++) {
            labelAp = new LabelAp();
            labelAp.setKey("label_description_" + i);
            labelAp.setName(new LocaleString(keyList.get(i)));
            labelAp.setFontSize(14);
            labelAp.setForeColor("#666666");
            statPanelAp.getItems().add(labelAp);
            if (i != keyList.size() - 1) {
                labelAp = new LabelAp();
                labelAp.setKey("label_description5_" + i);
                labelAp.setName(new LocaleString("、"));
                labelAp.setFontSize(14);
                labelAp.setForeColor("#666666");
                statPanelAp.getItems().add(labelAp);
            }
        }
        labelAp = new LabelAp();
        labelAp.setKey("label_description6");
        labelAp.setName(new LocaleString(ResManager.loadKDString("收到了", "MobileSalaryCalendarPlugIn_9", "swc-hspp-formplugin")));
        labelAp.setFontSize(14);
        labelAp.setForeColor("#666666");
        statPanelAp.getItems().add(labelAp);
        labelAp = new LabelAp();
        labelAp.setKey("label_description7");
        // Shows the shared maximum slip count, the single key of maxMap, in green with 2px side
        // margins.
        labelAp.setName(new LocaleString(String.valueOf(maxMap.keySet().stream().findFirst().get())));
        labelAp.setFontSize(14);
        labelAp.setForeColor("#18BC71");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("2px");
        margin.setRight("2px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        statPanelAp.getItems().add(labelAp);
        labelAp = new LabelAp();
        labelAp.setKey("label_description8");
        labelAp.setName(new LocaleString(ResManager.loadKDString("份工资条哦", "MobileSalaryCalendarPlugIn_10", "swc-hspp-formplugin")));
        labelAp.setFontSize(14);
        labelAp.setForeColor("#666666");
        statPanelAp.getItems().add(labelAp);
    }

    /**
     * Appends an empty grey label keyed by the base key plus the current item count.
     */
    private void createStatSymbolLabelAp(FlexPanelAp statPanelAp, String statLabelApKey) {
        LabelAp symbolLabelAp = new SWCLabelAp.Builder(statLabelApKey + statPanelAp.getItems().size()).setName("").setFontSize(14).setForeColor("#666666").build();
        statPanelAp.getItems().add(symbolLabelAp);
    }

    /**
     * Builds the calendar skeleton and fills the shared maps. Months run from the current month
     * back to the oldest record's month. Example: now 2024/3 and oldest release 2022/11 give year
     * 2024 with months 12 to 1, year 2023 with months 12 to 1, then year 2022 with months 12 and
     * 11. Each record then gets a slot under its month container, so that container must already
     * exist in flexMap.
     */
    private FlexPanelAp createSalaryCalendarFlexPanelAp(String panelKey, DynamicObject[] dynamicObjects) {
        FlexPanelAp parentFlexPanelAp = createParentFlexPanelAp(panelKey);
        Date currentTime = new Date();
        Date lastReleaseTime = dynamicObjects[dynamicObjects.length - 1].getDate("salarycalendar.releasetime");
        //当前年月
        int currentYear = SWCDateTimeUtils.getYear(currentTime);
        int currentMonth = SWCDateTimeUtils.getMonth(currentTime);
        //最后一条记录的年月
        int lastYear = SWCDateTimeUtils.getYear(lastReleaseTime);
        int lastMonth = SWCDateTimeUtils.getMonth(lastReleaseTime);
        // The calendar is only built when the oldest release time is not after now; otherwise an
        // error is logged and null is returned.
        if (currentTime.compareTo(lastReleaseTime) >= 0) {
            // Years strictly after the oldest record's year each get all twelve month containers,
            // the current year included.
            for (int year = currentYear; year > lastYear; year--) {
                //创建一个前端容器，即每年的流式布局
                createYearFlexPanelAp(panelKey, parentFlexPanelAp, year);
                createMonthFlexPanelAp(panelKey, parentFlexPanelAp, year);
            }
            //最后一条记录所在年份的流式布局：本年从当前月份、往年从12月倒序到最后一条记录的月份
            createYearFlexPanelAp(panelKey, parentFlexPanelAp, lastYear);
            // In the oldest year the months start at the current month if it is also the current
            // year, otherwise at 12.
            createLastMonthFlexPanelAp(panelKey, parentFlexPanelAp, lastMonth, currentYear == lastYear ? currentMonth : 12, lastYear);
            for (int index = 0; index < dynamicObjects.length; index++) {
                DynamicObject dynamicObject = dynamicObjects[index];
                Date releaseTime = dynamicObject.getDate("salarycalendar.releasetime");
                //当前报表的年月
                int year = SWCDateTimeUtils.getYear(releaseTime);
                int month = SWCDateTimeUtils.getMonth(releaseTime);
                String yearMonthStr = getYearMonthStr(year, month);
                // A month already counted means a newer record from the same month was processed
                // earlier, so this record gets the next count, e.g. the second slip of 2024/3 gets
                // count 2.
                boolean isRepeat = yearMonthRepeatMap.get(yearMonthStr) != null;
                int count;
                if (isRepeat) {
                    count = yearMonthRepeatMap.get(yearMonthStr);
                    count++;
                } else {
                    count = 1;
                }
                DynamicObject salaryViewv = dynamicObject.getDynamicObject("salarycalendar.salaryviewv");
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryslipviewhis");
                // Each record's own salary view is queried for whether the slip needs
                // confirmation.
                DynamicObject slipViewv = helper.queryOriginalOne("isneedconfirm", salaryViewv.get("id"));
                //创建一条工资条流式
                createSalarySlipFlexPanelAp(panelKey, count, yearMonthStr);
                Date startdate = dynamicObject.getDate("salarycalendar.startdate");
                Date enddate = dynamicObject.getDate("salarycalendar.enddate");
                String daterange = null;
                if (null != startdate && null != enddate) {
                    daterange = SWCDateTimeUtils.format(startdate, "yyyy-MM-dd") + "~" + SWCDateTimeUtils.format(enddate, "yyyy-MM-dd");
                }
                String caption = dynamicObject.getString("salarycalendar.caption");
                helper = new SWCDataServiceHelper("hsbs_paysubjecthis");
                DynamicObject paySubject = helper.queryOriginalOne("name", dynamicObject.get("salarycalendar.paysubjectv.id"));
                String paySubjectName = paySubject.getString("name");
                //封装每条工资条的月份等其他信息
                SalaryCalendarModel model = new SalaryCalendarModel();
                // Only the first, newest record of each month carries the month label.
                if (!isRepeat) {
                    model.setShowMonth(true);
                    model.setMonth(String.valueOf(month));
                }
                model.setCaption(caption);
                model.setDaterange(daterange);
                model.setPaymentSubject(paySubjectName);
                model.setView(dynamicObject.getBoolean("isview"));
                model.setNeedConfirm(slipViewv.getBoolean("isneedconfirm"));
                model.setConfirm(dynamicObject.getBoolean("isconfirm"));
                model.setId(dynamicObject.getLong("id")); // id
                List<SalaryCalendarModel> modelList = modelMap.get(yearMonthStr);
                if (modelList == null) {
                    modelList = new ArrayList<>();
                }
                modelList.add(model);
                // 最后一条
                if (index == dynamicObjects.length - 1) {
                    for (SalaryCalendarModel calendarModel : modelList) {
                        calendarModel.setTimerShaft(false);
                    }
                }
                objectMap.put(dynamicObject.getLong("id"), dynamicObject);
                modelMap.put(yearMonthStr, modelList);
                yearMonthList.add(yearMonthStr);
                yearMonthRepeatMap.put(yearMonthStr, count);
            }
            // Stored as toString, so the cache holds text like "[2024/3, 2024/1]" rather than a
            // structured list.
            getPageCache().put(PAGE_MONTH_CACHE, yearMonthList.toString());
            return parentFlexPanelAp;
        } else {
            logger.error("current time less than last release time, can't analyze salary slip calendar data !!!");
            return null;
        }
    }

    private void createMonthFlexPanelAp(String panelKey, FlexPanelAp parentFlexPanelAp, int year) {
        //每月的流式布局
        for (int month = 12; month >= 1; month--) {
            createCalendarFlexPanelAp(panelKey, parentFlexPanelAp, year, month);
        }
    }

    /**
     * Creates month containers from the given start month down to lastMonth inclusive; the
     * parameter named currentMonth is that start month.
     */
    private void createLastMonthFlexPanelAp(String panelKey, FlexPanelAp parentFlexPanelAp, int lastMonth, int currentMonth, int year) {
        //每月的流式布局，从起始月份倒序到最后一条记录的月份
        for (int month = currentMonth; month >= lastMonth; month--) {
            createCalendarFlexPanelAp(panelKey, parentFlexPanelAp, year, month);
        }
    }

    /**
     * The slot key "panelKey/year/month/count" is the target later passed to showSalaryDataPanel.
     * The month container must already be in flexMap, or get returns null.
     */
    private void createSalarySlipFlexPanelAp(String panelKey, int count, String yearMonthStr) {
        //每条工资条的流式布局
        FlexPanelAp flexPanelAp = new SWCFlexPanelAp.Builder(panelKey + SPLICING_SYMBOL + yearMonthStr + SPLICING_SYMBOL + count).setWidth("100%").setGrow(0).setShrink(0).build();
        FlexPanelAp parentAp = flexMap.get(yearMonthStr);
        parentAp.getItems().add(flexPanelAp);
    }


    /**
     * Adds a row holding the year heading labelled "label_" plus the year, keyed "panelKey/year".
     */
    private void createYearFlexPanelAp(String panelKey, FlexPanelAp parentFlexPanelAp, int year) {
        FlexPanelAp yearFlexPanelAp = new SWCFlexPanelAp.Builder(panelKey + SPLICING_SYMBOL + year).setWrap(false).setDirection("row").setGrow(0).setShrink(1).setMarginBottom("9px").build();
        LabelAp labelAp = new SWCLabelAp.Builder("label_" + year).setName(String.format(ResManager.loadKDString("%s年", "MobileSalaryCalendarPlugIn_1", "swc-hspp-formplugin"), year)).setFontSize(16).setForeColor("#333333").build();
        yearFlexPanelAp.getItems().add(labelAp);
        parentFlexPanelAp.getItems().add(yearFlexPanelAp);
    }

    private FlexPanelAp createParentFlexPanelAp(String panelKey) {
        //父流式布局
        return new SWCFlexPanelAp.Builder(panelKey).setWrap(false).setDirection("column").setAlignItems("stretch").setGrow(0).setShrink(0).setPaddingLeft("8px").setPaddingRight("15px").build();
    }


    /**
     * Registering the month in flexMap here fixes the order in which beforeBindData later fills
     * the months.
     */
    private void createCalendarFlexPanelAp(String panelKey, FlexPanelAp parentFlexPanelAp, int year, int month) {
        String key = getYearMonthStr(year, month);
        FlexPanelAp flexPanel = new SWCFlexPanelAp.Builder(panelKey + SPLICING_SYMBOL + key).setWrap(false).setDirection("column").setAlignItems("stretch").setOverflow("hidden").setGrow(1).setShrink(0).build();
        flexMap.put(key, flexPanel);
        parentFlexPanelAp.getItems().add(flexPanel);
    }


    /**
     * Opens the blank-slip form inside the month container targetKey and passes the month number
     * as its parameter.
     */
    private void showBlankSlipPanel(String targetKey, String month) {
        // 空白工资条
        Map<String, Object> paramMap = new HashMap<>();
        Map<String, Object> customParam = new HashMap<>();
        paramMap.put("formId", "hspp_mobileblankslip");
        paramMap.put("showType", ShowType.InContainer);
        paramMap.put("_submaintab_", targetKey);
        customParam.put("salarycalendarparam", month);
        paramMap.put("customParam", customParam);
        ShowPageUtils.showMobileForm(paramMap, this);
    }

    /**
     * Opens the slip detail form inside the slip slot targetKey. It looks up the full record by
     * the model's id, so objectMap must already hold it, and passes the record's identifiers,
     * encryption fields and the model itself.
     */
    private void showSalaryDataPanel(String targetKey, SalaryCalendarModel calendarModel) {
        DynamicObject dynamicObject = objectMap.get(calendarModel.getId());
        // 工资条
        Map<String, Object> paramMap = new HashMap<>();
        Map<String, Object> customParam = new HashMap<>();
        paramMap.put("formId", "hspp_mobilesalarycaldet");
        paramMap.put("showType", ShowType.InContainer);
        paramMap.put("_submaintab_", targetKey);
        customParam.put("personid", dynamicObject.get("salarycalendar.person.id"));
        customParam.put("salaryfileid", dynamicObject.get("salarycalendar.salaryfile.id"));
        customParam.put("salarycalendarid", dynamicObject.get("salarycalendar.id"));
        customParam.put("releasetimestamp", dynamicObject.get("salarycalendar.releasetimestamp"));
        customParam.put("salaryviewid", dynamicObject.get("salarycalendar.salaryviewv.id"));
        customParam.put("remarkinfo", dynamicObject.getLocaleString("salarycalendar.remark").getLocaleValue());
        customParam.put("encryptlevel", dynamicObject.get("encryptlevel"));
        customParam.put("encrypttype", dynamicObject.get("encrypttype"));
        customParam.put("salarycalendarparam", calendarModel);
        paramMap.put("customParam", customParam);
        ShowPageUtils.showMobileForm(paramMap, this);
    }

    /**
     * Builds keys such as "2024/3" without zero padding, which is why month ordering elsewhere
     * parses the numbers instead of comparing text.
     */
    private String getYearMonthStr(int year, int month) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(SPLICING_SYMBOL);
        sb.append(month);
        return sb.toString();

    }

}
