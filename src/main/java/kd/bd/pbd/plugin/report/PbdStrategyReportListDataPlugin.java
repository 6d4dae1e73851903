/*
 * Builds the report rows that combine three strategy bill entities: bd_centralpurchaselist,
 * bd_purstrategy and bd_srcstrategy. Each entity is queried with the same columns plus a constant
 * "source" tag, and the three sets are unioned. They are then grouped by organisation, category,
 * material and enable state, and reduced to one row holding each source's bill id and number. Head
 * filters and strategy-id filters are applied to the reduced set, not to the source queries, and
 * the user's sort comes last. STRATEGY_PROPERTY links the two filter paths: buildStrategyFilters
 * keeps its keys and buildQueryFilters skips them.
 */
package kd.bd.pbd.plugin.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Collector;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FastFilter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdStrategyReportListDataPlugin extends AbstractReportListDataPlugin {

    /**
     * Maps a filter column's property to the result column it restricts. These filters can only be
     * checked after grouping, when the three bill ids sit side by side in one row.
     */
    private static final Map<String, String> STRATEGY_PROPERTY = new HashMap<>(3);
    /**
     * All three entities are selected with this same list, which union requires. "id billid"
     * renames the bill id so the reducer can read it under one name.
     */
    private static String COMMON_SELECT = "createorg,enable,category,category.name,category.fullname,material,material.name,type,id billid,number";

    static {
        STRATEGY_PROPERTY.put("centrallistfiltercolum.id", "centrallist");
        STRATEGY_PROPERTY.put("purstrategyfiltercolum.id", "purstrategy");
        STRATEGY_PROPERTY.put("srcstrategyfiltercolum.id", "srcstrategy");
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        DataSet resultSet = null;
        // The second argument is an extra select expression. "1 source" adds a constant column
        // named source, which tells the reducer which entity a row came from.
        DataSet centralSet = getSourceDataSet("bd_centralpurchaselist", "1 source", reportQueryParam);
        DataSet purSet = getSourceDataSet("bd_purstrategy", "2 source", reportQueryParam);
        DataSet srcSet = getSourceDataSet("bd_srcstrategy", "3 source", reportQueryParam);
        DataSet union = centralSet.union(purSet).union(srcSet);
        // type is not part of the group key, so the reduced row takes type from the last row read.
        GroupbyDataSet groupbyDataSet = union.groupBy(new String[]{"createorg", "category", "material", "enable"});
        resultSet = groupbyDataSet.reduceGroup(new ReduceGroupFunctionWithCollector() {
            @Override
            public void reduce(Iterator<Row> iterator, Collector collector) {
                Long createOrg = null;
                Long category = null;
                Long material = null;
                String categoryfullname = null;
                String categoryname = null;
                String materialname = null;
                String centralListNo = null;
                String purListNo = null;
                String srcListNo = null;
                String enable = null;
                String type = null;
                // An id left at 0 means that source has no bill in the group.
                long centralListID = 0;
                long purStrategyId = 0;
                long srcStrategyId = 0;
                // Shared fields are overwritten on each row, so the last row wins. A group with
                // rows from sources 1 and 3 yields centrallist=its billid, purstrategy=0 and
                // srcstrategy=its billid. Two rows from the same source keep only the later one.
                while (iterator.hasNext()) {
                    Row next = iterator.next();
                    createOrg = next.getLong("createorg");
                    category = next.getLong("category");
                    material = next.getLong("material");
                    categoryfullname = next.getString("category.fullname");
                    categoryname = next.getString("category.name");
                    materialname = next.getString("material.name");
                    enable = next.getString("enable");
                    Integer source = next.getInteger("source");
                    type = next.getString("type");
                    // Any source value other than 1 or 2 is treated as the source-strategy entity.
                    if (source == 1) {
                        centralListNo = next.getString("number");
                        centralListID = next.getLong("billid");
                    } else if (source == 2) {
                        purStrategyId = next.getLong("billid");
                        purListNo = next.getString("number");
                    } else {
                        srcStrategyId = next.getLong("billid");
                        srcListNo = next.getString("number");
                    }
                }
                // Values are positional and must line up, one for one, with the names and types in
                // getResultRowMeta.
                collector.collect(
                        new Object[]{createOrg, category, material, enable, type, centralListID, purStrategyId, srcStrategyId, categoryfullname, materialname, centralListNo, purListNo, srcListNo, categoryname});
            }

            @Override
            public RowMeta getResultRowMeta() {
                // These column names are what the later where clauses, the sort and the report
                // form refer to, spelled exactly as written.
                return new RowMeta(new String[]{"createorg", "category", "material", "enable", "type", "centrallist", "purstrategy", "srcstrategy", "cateogryfullname", "materialname",
                        "centrallistbillno", "purstrategybillno", "srcstrategybillno", "categoryname"}, new DataType[]{DataType.LongType, DataType.LongType, DataType.LongType,
                        DataType.StringType, DataType.StringType, DataType.LongType, DataType.LongType, DataType.LongType, DataType.StringType, DataType.StringType, DataType.StringType,
                        DataType.StringType, DataType.StringType, DataType.StringType});
            }
        });
        Map<String, Object> param = buildStrategyFilters(reportQueryParam);
        List<QFilter> headFilters = reportQueryParam.getFilter().getHeadFilters();
        int headParamIndex = 0;
        // Each head filter becomes a named-parameter where clause on the reduced set. Its value is
        // passed as a string, and category and material are compared against their name columns.
        // For example, a material filter with "=" becomes "materialname = headfilterparam0".
        for (QFilter headFilter : headFilters) {
            String property = headFilter.getProperty();
            // 物料类别和物料按名称列过滤
            if (StringUtils.equals("category", property) || StringUtils.equals("material", property)) {
                property = property + "name";
            }
            // The counter gives every clause its own parameter name: headfilterparam0,
            // headfilterparam1, and so on.
            String headParamName = "headfilterparam" + headParamIndex++;
            Map<String, Object> headParam = new HashMap<>();
            headParam.put(headParamName, String.valueOf(headFilter.getValue()));
            resultSet = resultSet.where(property + " " + headFilter.getCP() + " " + headParamName, headParam);
        }
        for (Iterator<Map.Entry<String, String>> iterator = STRATEGY_PROPERTY.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> next = iterator.next();
            String value = next.getValue();
            // A strategy filter applies only if the user set it. For example, a
            // purstrategyfiltercolum.id value becomes "purstrategy in purstrategyparam".
            if (param.containsKey(value)) {
                Map<String, Object> map = new HashMap<>();
                map.put(value + "param", param.get(value));
                resultSet = resultSet.where(value + " in " + value + "param", map);
            }
        }
        if (reportQueryParam.getSortInfo() != null) {
            // The sort info is passed as a single orderBy expression. Without it, rows keep the
            // order the grouping produced.
            return resultSet.orderBy(new String[]{reportQueryParam.getSortInfo()});
        }
        return resultSet;
    }

    /**
     * Besides the user's filters, every source query is limited to enable "1" and status "C".
     */
    private DataSet getSourceDataSet(String entityName, String type, ReportQueryParam reportQueryParam) {
        List<QFilter> qFilters = buildQueryFilters(entityName, reportQueryParam);
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("status", "=", "C"));
        QFilter[] qFilterArray = qFilters.toArray(new QFilter[0]);
        return QueryServiceHelper.queryDataSet(PbdStrategyReportListDataPlugin.class.getName(), entityName, COMMON_SELECT + "," + type, qFilterArray, null);
    }

    /**
     * Collects values only for filter items whose property name is a STRATEGY_PROPERTY key. If the
     * same key appears twice, the later value replaces the earlier one.
     */
    private Map<String, Object> buildStrategyFilters(ReportQueryParam reportQueryParam) {
        Map<String, Object> param = new HashMap<>();
        FilterInfo filter = reportQueryParam.getFilter();
        List<FilterItemInfo> filterItems = filter.getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            String property = STRATEGY_PROPERTY.get(propName);
            if (StringUtils.isNotBlank(property)) {
                param.put(property, filterItem.getValue());
            }
        }
        return param;
    }

    /**
     * Filters are built per entity, because effectiveProperty checks each name against that
     * entity's metadata.
     */
    private List<QFilter> buildQueryFilters(String entityName, ReportQueryParam reportQueryParam) {
        FilterInfo filter = reportQueryParam.getFilter();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        List<FilterItemInfo> filterItems = filter.getFilterItems();
        List<QFilter> qFilters = new ArrayList<>(filterItems.size());
        QFilter fastFilter = buildFastFilter(filter, dataEntityType);

        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            if (STRATEGY_PROPERTY.containsKey(propName)) {
                continue;
            }
            // Filter column names are mapped to entity paths, for example
            // "createorgfiltercolum.id" becomes "createorg.id".
            propName = propName.replace("filtercolum.", ".");
            // A filter whose root field the entity lacks is silently left out for that entity
            // only. The other sources still apply it.
            if (effectiveProperty(dataEntityType, propName)) {
                QFilter qFilter = new QFilter(propName, filterItem.getCompareType(), filterItem.getValue());
                qFilters.add(qFilter);
            }
        }
        if (fastFilter != null) {
            qFilters.add(fastFilter);
        }
        return qFilters;
    }

    /**
     * 构建快捷过滤器
     *
     * @param filterInfo      过滤信息
     * @param dataEntityType  查询主实体类型
     * @return  快捷过滤器Filter
     */
    private QFilter buildFastFilter(FilterInfo filterInfo, MainEntityType dataEntityType) {
        // Each fast-filter entry pairs a "FieldName" list with a "Value" list. Every valid field
        // is matched against every value with ftlike, and all the conditions are ORed into one
        // filter.
        FastFilter fastFilter = filterInfo.getFastFilter();
        QFilter qFilter = null;
        if (fastFilter != null) {
            List<Map<String, List<Object>>> fastFilterList = fastFilter.getFastFilter();
            for (Iterator<Map<String, List<Object>>> iterator = fastFilterList.iterator(); iterator.hasNext();) {
                Map<String, List<Object>> next = iterator.next();
                List<Object> objects = next.get("FieldName");
                List<Object> values = next.get("Value");
                for (Object object : objects) {
                    if (object == null) {
                        continue;
                    }
                    String property = String.valueOf(object);
                    if (effectiveProperty(dataEntityType, property)) {
                        for (Object value : values) {
                            // The first pair creates the filter, and every pair, including the
                            // first, is then ORed onto it.
                            if (qFilter == null) {
                                qFilter = new QFilter(property, "ftlike", value);
                            }
                            qFilter.or(property, "ftlike", value);
                        }
                    }
                }
            }
        }
        return qFilter;
    }

    /**
     * 判断是否实体属性字段
     *
     * @param dataEntityType 主实体元数据类型
     * @param propName       属性字段名称
     * @return 是否有效字段
     */
    private boolean effectiveProperty(MainEntityType dataEntityType, String propName) {
        // Only dotted names with a non-empty root count: for "createorg.id" the root "createorg"
        // is looked up. A name without a dot, or starting with one, returns false, so such filters
        // are never applied.
        int i = propName.indexOf(".");
        if (i > 0) {
            String rootProperty = propName.substring(0, i);
            DynamicProperty property = dataEntityType.getProperty(rootProperty);
            return property != null;
        }
        return false;
    }
}
