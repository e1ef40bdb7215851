/*
 * Fills in blank material names on each page of list rows, taking each name from the row's
 * material reference. The constructor supplies the keys of the name column and the material
 * column. getData loads the page through the parent provider and checks the first row's type for
 * both columns. It then fills each blank name from either a material record or a purchase-info
 * record's master.
 */
package kd.scm.pssc.common.provider;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;

/**
 * 列表数据提供类，提供口径为填充物料名称
 *
 */
public class MateriaListDataProvider extends ListDataProvider {

    private final String KEY_MaterialName;
    private final String KEY_Material;

    public MateriaListDataProvider(String materialName, String material) {
        this.KEY_MaterialName = materialName;
        this.KEY_Material = material;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page, or an unset key, returns the page unchanged.
        if(rows.isEmpty() ||
                StringUtils.isEmpty(KEY_MaterialName) ||
                StringUtils.isEmpty(KEY_Material)){
            return rows;
        }
        // The column check uses only the first row's type and then applies to every row on the
        // page.
        DynamicObject firstRow = rows.get(0);
        DataEntityPropertyCollection properties = firstRow.getDataEntityType().getProperties();
        if(!(properties.containsKey(KEY_MaterialName) &&
                properties.containsKey(KEY_Material))) {
            return rows;
        }
        String materialType = null;
        for (DynamicObject row : rows) {
            DynamicObject material = (DynamicObject) row.get(KEY_Material);
            // A row is filled only if its name is empty and its material is set, so names already
            // present are kept.
            if(StringUtils.isEmpty(row.getString(KEY_MaterialName))
                    && Objects.nonNull(material)){
                // The type is read from the first row that needs a name and is reused for all
                // later rows.
                if(materialType == null){
                    materialType = material.getDynamicObjectType().getName();
                }
                ILocaleString localeString = null;
                // bd_material carries its own name, while bd_materialpurchaseinfo takes it from
                // masterid. Any other type, or a missing master, leaves the name blank.
                if(materialType.equals("bd_material")){
                    localeString = material.getLocaleString("name");
                }else if(materialType.equals("bd_materialpurchaseinfo")){
                    if (material.get("masterid") != null) {
                        localeString = material.getLocaleString("masterid.name");
                    }
                }
                if(localeString != null){
                    row.set(KEY_MaterialName, localeString.toString());
                }
            }
        }
        return rows;
    }
}
