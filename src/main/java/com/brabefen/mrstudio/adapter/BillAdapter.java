/*
 * Backs a list of bills: the adapter keeps its own rows, setBills replaces them and addBills
 * extends them, and getView binds each position to one inflated row. Both setters only change the
 * data, so the list on screen updates only once the caller notifies the adapter.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Bill;

import java.util.ArrayList;

/**
 * 账单列表：each row shows what a record was for, when it was made and its amount.
 */
public class BillAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: the setters copy elements in, so later changes to a caller's list do
     * not show here.
     */
    private ArrayList<Bill> bills = new ArrayList<Bill>();

    public BillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so after setBills the same id can refer to a different bill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bill bill = bills.get(position);
        // Only a null convertView is inflated; a recycled row is reused, and all three texts are
        // set again so none of its old values stay.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_bill_item, null);
        }
        TextView tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
        tvRemark.setText(bill.getRemark());
        tvTime.setText(bill.getCreateTime());
        tvAmount.setText(bill.getAmount());
        return convertView;
    }

    /**
     * Replaces the list; null leaves it empty. The caller calls notifyDataSetChanged.
     */
    public void setBills(ArrayList<Bill> bills) {
        this.bills.clear();
        if (bills != null) {
            this.bills.addAll(bills);
        }
    }

    /**
     * Appends the next page.
     */
    public void addBills(ArrayList<Bill> bills) {
        // A null page adds nothing and keeps the rows already loaded.
        if (bills != null) {
            this.bills.addAll(bills);
        }
    }
}
