/*
 * Base for the approval form fragments: it holds the company spinner, its adapter and the list it
 * shows, and requires each subclass to accept a title through setTitle. Subclasses call
 * initEntSpinner from onCreateView, after setEntList has supplied the list.
 */
package com.zalroro.qyxh.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * application
 */
public abstract class FragmentSQ extends Fragment {
    protected Spinner entSpinner;
    ArrayAdapter<EntDoc> entsadapter;
    List<EntDoc> list;
    public String getEntId(){
        EntDoc entdoc;
        // Returns null when nothing is selected, for example when the list is empty. Needs
        // initEntSpinner to have set entSpinner.
        if((entdoc=(EntDoc)entSpinner.getSelectedItem())!=null)
            return  entdoc.getEntId();
        return null;
    }
    void initEntSpinner(View view,int resId){
        entSpinner = (Spinner) view.findViewById(resId);
        // The adapter keeps the list passed here, so a later setEntList does not change what this
        // spinner shows.
        entsadapter = new ArrayAdapter<EntDoc>(getActivity(),
                android.R.layout.simple_spinner_item,list);
        entsadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        entSpinner.setAdapter(entsadapter);
    }
   /** 审批标题赋值**/
    public abstract void setTitle(String title);
    public void setEntList(List<EntDoc> list){
        this.list = list;
    }
}
