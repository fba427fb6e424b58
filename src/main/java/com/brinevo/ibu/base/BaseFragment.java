/*
 * Support fragment base that stores either a Context or an order item handed to its constructors;
 * each constructor sets only one of the two public fields and leaves the other null.
 */
package com.brinevo.ibu.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garratia.ibu.common.data.Config;
import com.brinevo.ibu.model.OrderDetailsRequestModel;

public class BaseFragment extends Fragment {
    public Context context;
    public OrderDetailsRequestModel.Items items ;
    public BaseFragment(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME==null){

        }
    }

    /**
     * The platform recreates fragments through the no-argument constructor, so values passed to
     * these constructors are not restored after recreation; the lint warning is suppressed.
     */
    @SuppressLint("ValidFragment")
    public BaseFragment(Context context ){
        this.context = context;
    }
    @SuppressLint("ValidFragment")
    public BaseFragment(OrderDetailsRequestModel.Items items ){
        this.items = items;
    }
}
