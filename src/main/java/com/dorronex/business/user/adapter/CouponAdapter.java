/*
 * Binds CouponModel entries to rows of item_coupon that show the name, amount, spending threshold,
 * validity period and a near-expiry marker, and reports a tapped row's coupon id to
 * CouponSelectListener. setCoupons and addCoupons both swap in a new array and redraw every row,
 * so each position always indexes the latest array.
 */
package com.dorronex.business.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.user.model.CouponModel;
import com.dorronex.util.CommonUtils;

/**
 * Lists coupons page by page: setCoupons replaces the rows, addCoupons appends a page. A tapped row
 * hands its coupon id to the listener.
 */
public final class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    public interface CouponSelectListener {

        void onCouponClick(String couponId);
    }

    private final Context context;
    private final CouponSelectListener listener;
    /**
     * Starts empty, so calling addCoupons before any setCoupons yields just the added page.
     */
    private CouponModel[] coupons = new CouponModel[0];

    public CouponAdapter(Context context, CouponSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setCoupons(CouponModel[] coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public final void addCoupons(CouponModel[] coupons) {
        // ArraysKt.plus builds a new array with the held coupons first and the new ones after
        // them. For example, 10 held plus 10 added gives 20 rows, with positions 10 to 19 holding
        // the new page.
        this.coupons = kotlin.collections.ArraysKt.plus(this.coupons, coupons);
        notifyDataSetChanged();
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final CouponModel coupon = coupons[position];
        holder.nameTextView.setText(coupon.getName());
        // Shown with one decimal place, so an amount of 5 appears as ￥5.0.
        holder.amountTextView.setText(String.format("￥%.1f", coupon.getAmount()));
        // The threshold uses the same format, so a limit of 30 appears as 30.0 inside the fixed
        // text.
        holder.limitTextView.setText(String.format("满%.1f元可用", coupon.getLimit()));
        // The start and end dates are each formatted as yyyy-MM-dd and joined with " - ".
        holder.dateTextView.setText(CommonUtils.formatDateTime(coupon.getValidityDateStart(), "yyyy-MM-dd")
                + " - " + CommonUtils.formatDateTime(coupon.getValidityDateEnd(), "yyyy-MM-dd"));
        // Only the value 1 shows the near-expiry view. Any other value hides it with GONE, so it
        // takes no space and a recycled row does not keep the marker from an earlier coupon.
        holder.expireTextView.setVisibility(coupon.isNearInvalidity() == 1 ? View.VISIBLE : View.GONE);
        // Set again on each bind, so a recycled row reports the coupon that is now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponClick(coupon.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.length;
    }

    static final class CouponViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView amountTextView;
        final TextView limitTextView;
        final TextView dateTextView;
        final TextView expireTextView;

        CouponViewHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.coupon_name_textview);
            amountTextView = (TextView) view.findViewById(R.id.coupon_amount_textview);
            limitTextView = (TextView) view.findViewById(R.id.coupon_limit_textview);
            dateTextView = (TextView) view.findViewById(R.id.coupon_date_textview);
            expireTextView = (TextView) view.findViewById(R.id.coupon_expire_textview);
        }
    }
}
