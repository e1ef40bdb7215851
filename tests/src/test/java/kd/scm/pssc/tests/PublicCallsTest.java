/*
 * Tests three shared utilities: the list data provider that fills material names, the
 * exchange-rate helpers, and the lookup of enabled requirement targets by number. The rate tests
 * use a stub chain in which org 100 belongs to company 100. That company's accounting uses rate
 * table 77, which holds a rate of 7.1 from currency 610 to local currency 600. Bills for the rate
 * tests are built in memory and never saved, so the helpers read and write only the objects passed
 * to them.
 */
package kd.scm.pssc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.provider.MateriaListDataProvider;
import kd.scm.pssc.common.utils.PsscExchangeRateUtils;
import kd.scm.pssc.common.utils.PsscReqTargetUtil;

/**
 * 公共调用：物料名称列表数据、汇率、需求流转去向
 */
class PublicCallsTest extends PsscTestBase {

    private static DynamicObjectCollection page(String entity) {
        // The provider is given the name field to fill and the material field it reads the name
        // from.
        MateriaListDataProvider provider = new MateriaListDataProvider("materialname", "material");
        provider.setEntityId(entity);
        // This reads the first page of up to ten rows, starting at row 0.
        return provider.getData(0, 10);
    }

    /** 本位币人民币、原币为给定币别的单据，每个组织一行，金额100 */
    private static DynamicObject rateBill(long currency, long... orgs) {
        // Only org 100 is linked to a company, so any other org finds no rate table.
        save("stub_orgcompany", "org", 100L, "company", 100L);
        save("stub_accounting", "company", 100L, "exratetable", 77L);
        save("stub_exrate", "exratetable", 77L, "currency", 610L, "loccurr", 600L, "exrate", new BigDecimal("7.1"), "quotetype", false);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_ratebill");
        bill.set("loccurr", load("bd_currency", 600L));
        bill.set("currency", load("bd_currency", currency));
        // Each org gets one entry with an amount of 100 in the given currency.
        for (long org : orgs) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("org", org);
            entry.set("loccurr", 600L);
            entry.set("currency", currency);
            entry.set("amount", new BigDecimal(100));
        }
        return bill;
    }

    private static DynamicObject entry(DynamicObject bill, int row) {
        return bill.getDynamicObjectCollection("entryentity").get(row);
    }

    @Test
    void providerFillsMissingMaterialNames() {
        DynamicObject named = load("pssc_mytask", 7002L);
        // Task 7002 gets a saved custom name. The provider fills the missing name of the other
        // task from its material and keeps the saved one.
        named.set("materialname", "自定义");
        SaveServiceHelper.save(new DynamicObject[] {named});
        DynamicObjectCollection rows = page("pssc_mytask");
        assertEquals("电脑", rows.get(0).getString("materialname"));
        assertEquals("自定义", rows.get(1).getString("materialname"));
    }

    @Test
    void purchaseInfoMaterialsTakeTheirMastersName() {
        // Purchase info 451 points at master material 402 and takes its name. Purchase info 452
        // has no master, so its name comes out empty.
        save("bd_materialpurchaseinfo", "id", 451L, "masterid", 402L);
        save("bd_materialpurchaseinfo", "id", 452L);
        save("test_purinfolist", "material", 451L);
        save("test_purinfolist", "material", 452L);
        DynamicObjectCollection rows = page("test_purinfolist");
        assertEquals("显示器", rows.get(0).getString("materialname"));
        assertEquals("", rows.get(1).getString("materialname"));
    }

    @Test
    void rateLookupAndConversionBothWaysWithQuotation() {
        // Org 110 has no company link, so the rate-table lookup returns 0.
        assertEquals(0L, PsscExchangeRateUtils.getRateTableIdByOrg(110L).longValue());
        DynamicObject bill = rateBill(610L, 100L);
        // The lookup follows org 100 to table 77, returns rate 7.1 with quotation "0", and writes
        // table 77 onto the entry.
        Map<String, Object> rate = PsscExchangeRateUtils.getExchangeRate(bill, entry(bill, 0), new StringBuilder(), new HashMap<>());
        assertEquals(new BigDecimal("7.1"), rate.get("exrate"));
        assertEquals("0", rate.get("quotation"));
        assertEquals(77L, entry(bill, 0).getLong("exratetable.id"));
        // With quotation "0", the local amount is 100 × 7.1 = 710.00, and converting back gives
        // 100 / 7.1 = 14.0845…, rounded to 14.08.
        PsscExchangeRateUtils.setCalcLocalValue(bill, entry(bill, 0), "amount", "locamount", "priceprecision");
        assertEquals(new BigDecimal("710.00"), entry(bill, 0).getBigDecimal("locamount"));
        assertEquals(new BigDecimal("14.08"), PsscExchangeRateUtils.calcValue(bill, entry(bill, 0), "amount", "priceprecision"));
        // Quotation "1" reverses the direction: the local amount becomes 100 / 7.1 = 14.08, and
        // the reverse calculation becomes 100 × 7.1 = 710.00.
        entry(bill, 0).set("quotation", "1");
        assertEquals(new BigDecimal("14.08"), PsscExchangeRateUtils.calcLocalValue(bill, entry(bill, 0), "amount", "priceprecision"));
        assertEquals(new BigDecimal("710.00"), PsscExchangeRateUtils.calcValue(bill, entry(bill, 0), "amount", "priceprecision"));
    }

    @Test
    void cachedRateIsWrittenToTheNextEntryToo() {
        DynamicObject bill = rateBill(610L, 100L, 100L);
        // Both entries share one cache, so the second call finds the rate already looked up and
        // still writes 7.1 onto entry 1.
        Map<String, Object> cache = new HashMap<>();
        PsscExchangeRateUtils.getExchangeRate(bill, entry(bill, 0), new StringBuilder(), cache);
        PsscExchangeRateUtils.getExchangeRate(bill, entry(bill, 1), new StringBuilder(), cache);
        assertEquals(new BigDecimal("7.1"), entry(bill, 1).getBigDecimal("exrate"));
        assertEquals(new BigDecimal("710.00"), PsscExchangeRateUtils.calcLocalValue(bill, entry(bill, 1), "amount", "priceprecision"));
    }

    @Test
    void sameCurrencyKeptRateAndMissingRate() {
        DynamicObject same = rateBill(600L, 100L);
        // When the original and local currencies match, the rate is ONE. Setting the rate from an
        // empty map then marks quotation "0".
        assertEquals(BigDecimal.ONE, PsscExchangeRateUtils.getExchangeRate(same, entry(same, 0), new StringBuilder(), new HashMap<>()).get("exrate"));
        PsscExchangeRateUtils.setExchangeRate(entry(same, 0), new HashMap<>());
        assertEquals("0", entry(same, 0).getString("quotation"));
        DynamicObject missing = rateBill(610L, 110L);
        StringBuilder message = new StringBuilder();
        // Org 110 finds no rate, so an empty map comes back and the currency pair's names,
        // followed by "; ", are added to the message.
        assertTrue(PsscExchangeRateUtils.getExchangeRate(missing, entry(missing, 0), message, new HashMap<>()).isEmpty());
        assertEquals("美元-人民币; ", message.toString());
        // With no rate, the local amount stays at 100.00.
        assertEquals(new BigDecimal("100.00"), PsscExchangeRateUtils.calcLocalValue(missing, entry(missing, 0), "amount", "priceprecision"));
        PsscExchangeRateUtils.setExchangeRate(entry(missing, 0), new HashMap<>());
        assertEquals("", entry(missing, 0).getString("quotation"));
        // A rate entered by hand is kept when the lookup fails, so the entry still holds 6
        // afterwards.
        entry(missing, 0).set("exrate", new BigDecimal("6"));
        entry(missing, 0).set("quotation", "1");
        assertTrue(PsscExchangeRateUtils.getExchangeRate(missing, entry(missing, 0), message, new HashMap<>()).isEmpty());
        assertEquals(new BigDecimal("6"), entry(missing, 0).getBigDecimal("exrate"));
    }

    @Test
    void enabledRequirementTargetsByNumber() {
        DynamicObject source = save("pssc_reqtarget", "number", "src", "enable", "1");
        save("pssc_reqtarget", "number", "order", "enable", "0");
        // Only the target with enable "1" is returned, keyed by its number and mapped to its
        // primary key.
        assertEquals(Collections.singletonMap("src", source.getPkValue()), PsscReqTargetUtil.getTargetNumberIdMap());
    }
}
