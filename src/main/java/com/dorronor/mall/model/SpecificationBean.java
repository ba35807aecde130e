/*
 * Lets a spec group and its values be handled through the adapter's SpecificationsProperty and
 * SpecificationsDetail types. The group holds the chosen value, and each new choice also rewrites
 * every value's own selected flag.
 */
package com.dorronor.mall.model;

import com.dorronor.mall.adapter.SpecificationsDetail;
import com.dorronor.mall.adapter.SpecificationsProperty;
import java.util.ArrayList;
import java.util.List;

/**
 * One spec group of a goods, such as colour, with its values.
 */
public class SpecificationBean implements SpecificationsProperty {
    public String attr_id, title;
    public List<ValueBean> values;
    private transient SpecificationsDetail selected;
    
    @Override
    public String getSpecificationsTitle() {
        return title;
    }
    
    @Override
    public List<SpecificationsDetail> getSpecifications() {
        // Copies values into a new list because a List of ValueBean can't be returned as a List of
        // SpecificationsDetail; changing the copy leaves values alone.
        return new ArrayList<SpecificationsDetail>(values);
    }
    
    @Override
    public SpecificationsDetail getSelectedSpecifications() {
        return selected;
    }
    
    @Override
    public void setSelectedSpecifications(SpecificationsDetail detail) {
        selected = detail;
        // Compares by identity, so passing null or a value from another group clears every flag
        // while selected still holds what was passed.
        for (ValueBean value : values) {
            value.selected = value == detail;
        }
    }
    public static class ValueBean implements SpecificationsDetail {
        public String attr_value_id, title;
        /**
         * Starts true, so every value can be chosen until setSpecificationsEnable turns it off.
         */
        private transient boolean enable = true;
        private transient boolean selected;
        
        @Override
        public String getUniqueId() {
            return attr_value_id;
        }
        
        @Override
        public String getSpecificationsName() {
            return title;
        }
        
        @Override
        public boolean getSpecificationsEnable() {
            return enable;
        }
        
        @Override
        public void setSpecificationsEnable(boolean enable) {
            this.enable = enable;
        }
        
        @Override
        public boolean isSelected() {
            return selected;
        }
    }
}
