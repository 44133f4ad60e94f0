/* Stand-in for the maker's library class cn.com.talvilor.lib.model.BaseModel:
 * the base of the app's models that are filled from database rows. */
package cn.com.talvilor.lib.model;

import java.util.List;

import cn.com.talvilor.lib.data.db.DataEntity;

/**
 * A model filled from database entities.
 */
public abstract class BaseModel {

    /**
     * Fills this model from the given entities; returns false when it cannot.
     */
    public abstract boolean convert(List<DataEntity> entities);
}
