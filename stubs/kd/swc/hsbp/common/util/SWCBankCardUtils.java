/*
 * Stand-in of the payroll base library's bank card builder: one card panel per pay flow, one label
 * per detail the flow holds.
 */
package kd.swc.hsbp.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SWCBankCardUtils {

    private static final String PROJECT = "swc-hsbp-common";

    /** The map keys shown, in order, with their captions and the entity that names the value. */
    private static final String[] KEYS = {"bankId", "account", "accountName", "currency", "relation", "balance"};

    private static final String[] CAPTIONS = {"开户银行：", "银行账号：", "账户名：", "币种：", "关系：", "金额："};

    private static final String[] NAME_ENTITIES = {"bd_bebank", null, null, "bd_currency", null, null};

    private SWCBankCardUtils() {
    }

    /**
     * Builds a card for each map. Its labels come in a fixed order (bank, account, accountName,
     * currency, relation, balance), each only when the map holds that key. The bank and the
     * currency are shown by name.
     */
    public static List<FlexPanelAp> create(List<Map<String, Object>> list) {
        List<FlexPanelAp> cards = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            FlexPanelAp card = new FlexPanelAp();
            String key = "bankcard_" + i;
            card.setKey(key);
            card.setWrap(false);
            card.setDirection("column");
            for (int k = 0; k < KEYS.length; k++) {
                if (map.containsKey(KEYS[k])) {
                    Object value = map.get(KEYS[k]);
                    String caption = ResManager.loadKDString(CAPTIONS[k], "SWCBankCardUtils_" + k, PROJECT);
                    String text = NAME_ENTITIES[k] == null ? text(value) : queryName(NAME_ENTITIES[k], value);
                    addLabel(card, key + "_" + KEYS[k].toLowerCase(), caption + text);
                }
            }
            cards.add(card);
        }
        return cards;
    }

    private static void addLabel(FlexPanelAp card, String key, String text) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(text));
        card.getItems().add(labelAp);
    }

    /** Reads the record's name from the entity; without a record the id itself is shown. */
    private static String queryName(String entity, Object id) {
        DynamicObject record = new SWCDataServiceHelper(entity).queryOriginalOne("name", id);
        return record == null ? text(id) : record.getString("name");
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
