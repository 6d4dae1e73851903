package kd.bd.pbd.plugin.edit;

/**
 * @Description 物料类目级别扩展插件
 */
public class CategoryLevelEditPlugin extends CategoryNormalEditPlugin{ 

}
