/*
 * Holds four fixed arrays of attribute resource ids, grouped by name; the three ids in sizeAttrs
 * also appear in layoutAttrs or textAttrs.
 */
package app.res;

public abstract class ResourceIds {

    public static final int[] appearanceAttrs = {16843173, 16843551, 16844359, 2130903087, 2130903236};
    public static final int[] layoutAttrs = {2130903204, 2130903205, 2130903206, 2130903207, 2130903208,
            2130903209, 2130903210, 2130903211};
    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144,
            2130903202, 2130903212, 2130903213, 2130903214, 2130903412};
    public static final int[] sizeAttrs = {2130903210, 2130903211, 2130903213};

}
