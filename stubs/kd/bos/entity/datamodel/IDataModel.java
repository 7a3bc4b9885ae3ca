/*
 * Stand-in of the form platform's data model: the values of a page's fields.
 */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);
}
