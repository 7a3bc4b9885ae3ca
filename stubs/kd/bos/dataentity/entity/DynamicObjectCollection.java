/*
 * Stand-in of the form platform's entry collection: the rows of an entry entity.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
