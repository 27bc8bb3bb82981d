/*
 * Binds an array of CarModel to rows of item_car_manager and turns each row's two taps into
 * CarItemListener calls carrying that car's id. The adapter changes neither the array nor any car,
 * so the owner must call setCars again before a default change or a deletion shows.
 */
package com.dorronex.business.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.user.model.CarModel;
import com.dorronex.config.BaseActivity;

/**
 * Lists the user's cars. Each row shows the plate, a default mark that sets a car as default when
 * tapped, and a delete action; both actions are handed to the listener with the car id.
 */
public final class CarManagerAdapter extends RecyclerView.Adapter<CarManagerAdapter.CarViewHolder> {

    /**
     * The adapter only reports taps; what a delete or a default change does is left to the
     * implementer.
     */
    public interface CarItemListener {

        void onDelete(long carId);

        void onSetDefault(long carId);
    }

    /**
     * Used only as the context for inflating rows.
     */
    private final BaseActivity activity;
    private final CarItemListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setCars is first called.
     */
    private CarModel[] cars = new CarModel[0];

    public CarManagerAdapter(BaseActivity activity, CarItemListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces the whole array and redraws every row; no per-row insert or remove is signalled.
     */
    public final void setCars(CarModel[] cars) {
        this.cars = cars;
        notifyDataSetChanged();
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_car_manager, parent, false);
        return new CarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarViewHolder holder, int position) {
        // The car is captured final, so each click handler reports the car this row was bound to.
        // A recycled holder gets new handlers on each bind, which replace those of its earlier
        // car.
        final CarModel car = cars[position];
        holder.numberTextView.setText(car.getCarNumber());
        // The label depends only on isDefault, so it changes only when setCars supplies a car
        // whose flag has changed.
        holder.defaultTextView.setText(car.isDefault() ? "默认车辆" : "设为默认");
        holder.defaultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default car is already the default, so only the other rows ask for the change.
                if (!car.isDefault()) {
                    listener.onSetDefault(car.getId());
                }
            }
        });
        holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is reported for any car, the default one included.
                listener.onDelete(car.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cars.length;
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    static final class CarViewHolder extends RecyclerView.ViewHolder {
        final TextView numberTextView;
        final TextView defaultTextView;
        final TextView deleteTextView;

        CarViewHolder(View view) {
            super(view);
            numberTextView = (TextView) view.findViewById(R.id.car_manager_item_number_textview);
            defaultTextView = (TextView) view.findViewById(R.id.car_manager_item_default_textview);
            deleteTextView = (TextView) view.findViewById(R.id.car_manager_item_delete_textview);
        }
    }
}
