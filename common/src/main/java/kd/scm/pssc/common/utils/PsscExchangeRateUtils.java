/*
 * Converts entry amounts between a bill's transaction currency and its local currency, and fills
 * an entry's rate table, exchange rate and quotation from base data. getExchangeRate and
 * setExchangeRate look up a missing rate table through the entry org's company. They then look up
 * the rate by table, currency pair and rate date, keeping results in a caller-owned cacheMap that
 * one map can share across many entries and both methods. calcLocalValue and calcValue read back
 * the entry's exrate and quotation, so rates should be filled before amounts are converted; a
 * non-positive rate makes the conversion fall back to a rate of 1.
 */
package kd.scm.pssc.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Description: 币别工具类
 * 注意，combobox类型的字段，取值的时候要用getString
 */
public class PsscExchangeRateUtils {

    /**
     * Returns 0 when the org maps to no company or the company has no accounting info, so callers
     * treat 0 as "no rate table"; otherwise the id comes from the accounting info under
     * "exchangeRateTableID".
     */
    public static Long getRateTableIdByOrg(long orgId) {
        long exchangeTableId = 0L;
        Map<String,Object> companyMap = OrgUnitServiceHelper.getCompanyByOrg(orgId,Boolean.FALSE,Boolean.TRUE);
        if(companyMap==null || companyMap.size() == 0){
            return exchangeTableId;
        }
        // 查询会计信息
        Map<String,Long> baseAccountingInfo=BaseDataServiceHelper.getBaseAccountingInfo((Long) companyMap.get("id"));
        if(baseAccountingInfo==null || baseAccountingInfo.size() ==0){
            return exchangeTableId;
        }
        exchangeTableId = baseAccountingInfo.get("exchangeRateTableID");
        return exchangeTableId;
    }

    /**
     * 按汇率，将源金额预算币别的值，换算成本位币的值
     * @param billObj 单据对象，用于取本位币及原币币别
     * @param entryObj 分录对象，用于取汇率及其类型
     * @param targetField 目标字段
     * @param sourceField 源字段
     * @param precisionField 精度字段
     */
    public static void setCalcLocalValue(DynamicObject billObj, DynamicObject entryObj, String sourceField, String targetField, String precisionField) {
        entryObj.set(targetField, calcLocalValue(billObj, entryObj, sourceField, precisionField));
    }

    /**
     * 按汇率，将源金额预算币别的字段sourceField的值，换算成本位币的值
     * @param billObj
     * @param entryObj
     * @param sourceField 源字段
     * @param precisionField 精度字段
     * @return
     */
    public static BigDecimal calcLocalValue(DynamicObject billObj, DynamicObject entryObj, String sourceField, String precisionField) {
        return calc(billObj, entryObj, sourceField, precisionField, true);
    }

    /**
     * 将本位币的sourceField字段的值换算为源金额预算币别的值
     * @param billObj
     * @param entryObj
     * @param sourceField 源字段
     * @param precisionField 精度字段
     * @return
     */
    public static BigDecimal calcValue(DynamicObject billObj, DynamicObject entryObj, String sourceField, String precisionField) {
        return calc(billObj, entryObj, sourceField, precisionField, false);
    }

    /**
     * Shared by calcLocalValue (isLoc true, towards local currency) and calcValue (isLoc false,
     * back to the bill currency); results are rounded HALF_UP to the precision read from the local
     * currency's precisionField, or to 4 places when the bill has no local currency.
     */
    private static BigDecimal calc(DynamicObject billObj, DynamicObject entryObj, String sourceField, String precisionField, boolean isLoc) {
        BigDecimal calcValue = entryObj.getBigDecimal(sourceField);
        DynamicObject locCurr = billObj.getDynamicObject("loccurr");
        DynamicObject curr = billObj.getDynamicObject("currency");
        int precision = null == locCurr ? 4 : locCurr.getInt(precisionField);
        String quotation = entryObj.getString("quotation");
        BigDecimal exrate = entryObj.getBigDecimal("exrate");
        // Missing currencies, equal currencies or a non-positive rate all become rate 1 with
        // quotation "0", so the amount is only rescaled, e.g. 12.345 at precision 2 becomes 12.35.
        if (Objects.isNull(locCurr) || Objects.isNull(curr) || Objects.equals(locCurr.getPkValue(), curr.getPkValue()) || exrate.compareTo(BigDecimal.ZERO) <= 0) {
            exrate = BigDecimal.ONE;
            quotation = "0";
        }
        // Quotation "0" means local = amount × rate and "1" means local = amount ÷ rate; any other
        // quotation matches no case, and the source value is returned unconverted and unrounded.
        switch(quotation) {
            case "1":
                if (isLoc) {
                    // Example with rate 0.14 and precision 2: 100 ÷ 0.14 = 714.2857… which rounds
                    // to 714.29; divide takes the scale itself, so no setScale follows.
                    calcValue = calcValue.divide(exrate, precision, RoundingMode.HALF_UP);
                } else {
                    calcValue = calcValue.multiply(exrate).setScale(precision, RoundingMode.HALF_UP);
                }
                break;
            case "0":
                if (isLoc) {
                    // Example with rate 7.1 and precision 2: 100 × 7.1 = 710.00, and the reverse
                    // branch gives 710 ÷ 7.1 = 100.00.
                    calcValue = calcValue.multiply(exrate).setScale(precision, RoundingMode.HALF_UP);
                } else {
                    calcValue = calcValue.divide(exrate, precision, RoundingMode.HALF_UP);
                }
                break;
        }

        return calcValue;
    }

    /**
     * 获取分录的汇率
     * @param billObj 单据对象，用于获取原币及本位币
     * @param entryObj 明细分录对象，用于汇率类型及汇率
     * @param currMsgSb 币别转换缺失提示
     */
    public static Map<String, Object> getExchangeRate(DynamicObject billObj, DynamicObject entryObj, StringBuilder currMsgSb, Map<String, Object> cacheMap) {
        // Only fills an entry that lacks a rate: a positive exrate with a non-blank quotation is
        // kept and an empty map returned. Otherwise the map holds the "exrate" and "quotation"
        // also written to the entry. When no rate is found, the map stays empty, the entry keeps
        // its values and "currency-loccurr; " is appended to currMsgSb, so the caller can report
        // all missing pairs at once.
        Map<String, Object> exchangeRateMap = new HashMap(16);
        long rateTableId = entryObj.getLong("exratetable.id");
        if (rateTableId == 0L) {
            rateTableId = getRateTableIdByOrg(entryObj.getLong("org.id"));
            // The table id found is written back to the entry, even when it is 0.
            entryObj.set("exratetable_id", rateTableId);
        }

        String quotation = entryObj.getString("quotation");
        BigDecimal exrate = entryObj.getBigDecimal("exrate");
        if (exrate.compareTo(BigDecimal.ZERO) > 0 && !StringUtils.isBlank(quotation)) {
            return exchangeRateMap;
        } else {
            long loccurr = billObj.getLong("loccurr.id");
            long currency = billObj.getLong("currency.id");
            // Currencies come from the bill header here, unlike setExchangeRate, which reads them
            // from the entry.
            if (loccurr == currency) {
                exchangeRateMap.put("exrate", BigDecimal.ONE);
                exchangeRateMap.put("quotation", "0");
                entryObj.set("quotation", "0");
                entryObj.set("exrate", BigDecimal.ONE);
                return exchangeRateMap;
            } else {
                // Example: table 100, currency 2, local 1 give key "100|2|1", cached as
                // "100|2|1|exrate" and "100|2|1|quotation"; the rate date is not in the key, so
                // within one cacheMap every entry with that table and pair gets the rate from the
                // first lookup.
                String key = String.valueOf(rateTableId) + '|' + currency + '|' + loccurr;
                // A cache hit fills the returned map and writes quotation and exrate to the entry,
                // as a cache miss does.
                if (cacheMap.get(key + '|' + "exrate") != null) {
                    exchangeRateMap.put("exrate", cacheMap.get(key + '|' + "exrate"));
                    exchangeRateMap.put("quotation", cacheMap.get(key + '|' + "quotation"));
                    entryObj.set("quotation", cacheMap.get(key + '|' + "quotation"));
                    entryObj.set("exrate", cacheMap.get(key + '|' + "exrate"));
                } else {
                    Date exrateDate = entryObj.getDate("exratedate");
                    // A missing rate date defaults to the current time and is stored on the entry.
                    if (Objects.isNull(exrateDate)) {
                        exrateDate = Calendar.getInstance().getTime();
                        entryObj.set("exratedate", exrateDate);
                    }

                    Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(currency, loccurr, rateTableId, exrateDate);
                    if (!CollectionUtils.isEmpty(exchangeRateByRules) && !Objects.isNull(exchangeRateByRules.get("exchangeRate"))) {
                        exrate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
                        // quoteType true becomes quotation "1" (divide to get local) and false
                        // becomes "0" (multiply); only successful lookups are cached, so a failed
                        // pair is queried again for the next entry.
                        quotation = (Boolean)exchangeRateByRules.get("quoteType") ? "1" : "0";
                        exchangeRateMap.put("exrate", exrate);
                        exchangeRateMap.put("quotation", quotation);
                        cacheMap.put(key + '|' + "quotation", quotation);
                        cacheMap.put(key + '|' + "exrate", exrate);
                        entryObj.set("quotation", quotation);
                        entryObj.set("exrate", exrate);
                    } else {
                        currMsgSb.append(billObj.getString("currency.name"));
                        currMsgSb.append('-');
                        currMsgSb.append(billObj.getString("loccurr.name"));
                        currMsgSb.append("; ");
                    }
                }

                return exchangeRateMap;
            }
        }
    }

    /**
     * 设置分录(本位币为源对象，原币为目标对象)的汇率
     * @param entryObj 明细分录对象，用于汇率类型及汇率
     */
    public static void setExchangeRate(DynamicObject entryObj, Map<String, Object> cacheMap) {
        // Unlike getExchangeRate, always overwrites the entry's quotation and exrate, even when it
        // already has a rate, and reports nothing when the lookup fails. It uses the same cache
        // key format, so one cacheMap can serve both methods.
        long rateTableId = entryObj.getLong("exratetable.id");
        if (rateTableId == 0L) {
            rateTableId = getRateTableIdByOrg(entryObj.getLong("org.id"));
            entryObj.set("exratetable_id", rateTableId);
        }

        long loccurr = entryObj.getLong("loccurr.id");
        long currency = entryObj.getLong("currency.id");
        if (loccurr == currency) {
            entryObj.set("quotation", "0");
            entryObj.set("exrate", BigDecimal.ONE);
            return;
        }
        String key = String.valueOf(rateTableId) + '|' + currency + '|' + loccurr;
        // If the lookup returns no rate, the entry gets rate 0 and an empty quotation. calc then
        // treats this as rate 1 with quotation "0".
        BigDecimal exrate = BigDecimal.ZERO;
        String quotation = "";
        if (cacheMap.get(key + '|' + "exrate") != null) {
            exrate = (BigDecimal)cacheMap.get(key + '|' + "exrate");
            quotation = (String)cacheMap.get(key + '|' + "quotation");
        } else {
            Date exrateDate = entryObj.getDate("exratedate");
            if (Objects.isNull(exrateDate)) {
                exrateDate = Calendar.getInstance().getTime();
                entryObj.set("exratedate", exrateDate);
            }

            Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(currency, loccurr, rateTableId, exrateDate);
            if (CollectionUtils.isNotEmpty(exchangeRateByRules) && !Objects.isNull(exchangeRateByRules.get("exchangeRate"))) {
                exrate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
                quotation = (Boolean)exchangeRateByRules.get("quoteType") ? "1" : "0";
                cacheMap.put(key + '|' + "quotation", quotation);
                cacheMap.put(key + '|' + "exrate", exrate);
            }
        }

        entryObj.set("quotation", quotation);
        entryObj.set("exrate", exrate);
    }

}
