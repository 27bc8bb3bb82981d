/*
 * Car list screen for the current user: CarManagerAdapter shows the cars and reports delete and
 * set-default taps back through CarItemListener, while the activity sends each request with
 * HttpClient and reloads the list afterwards. Every request path is built from the id of the
 * stored User instance. The list is fetched in onResume, so it loads on first show and again after
 * returning from the add screen. Deleting must first pass a status request that reports no order
 * in progress; setting the default does not.
 */
package com.dorronex.business.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.UserStatusModel;
import com.dorronex.business.user.adapter.CarManagerAdapter;
import com.dorronex.business.user.model.CarInfoModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CarManagerActivity extends BaseActivity implements View.OnClickListener, CarManagerAdapter.CarItemListener {


    //region Properties
    private CarManagerAdapter adapter;

    private final HttpClient networkClient = HttpClient.getInstance();
    private HashMap viewCache;

    //endregion

    @Override
    public void onClick(View view) {
        if (view == findCachedView(R.id.navigation_back_imageview)) {
            finish();
        } else if (view == findCachedView(R.id.car_manager_add_textview)) {
            // Adding a car does not finish this screen; onResume reloads the list on return.
            Intent intent = new Intent();
            intent.setClass(this, CarManagerAddActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDelete(final long carId) {
        // The car id is captured as final for the callback, so the delete request goes out only
        // after the status check passes, and not at all if the check fails or returns no model.
        this.checkNoPendingOrder(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                CarManagerActivity.this.deleteCar(carId);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onSetDefault(long carId) {
        this.setDefaultCar(carId);
    }

    /**
     * Runs action only when the status response holds a model whose status is one of the listed
     * codes; for example "01" breaks out of the switch and runs it, while "02" falls to default,
     * shows a toast and returns.
     */
    public final void checkNoPendingOrder(final Function0<Unit> action) {
        networkClient.get("/user/" + User.Companion.getInstance().getId() + "/status", new ResponseCallback(UserStatusModel.class) {

            @Override
            public void onSuccess(Object data, int code) {
                handleStatus((UserStatusModel) data, code);
            }

            public void handleStatus(UserStatusModel statusModel, int statusCode) {
                // A null model ends quietly, with no action and no message.
                if (statusModel != null) {
                    String status = statusModel.getStatus();
                    // only these statuses allow the action; any other means an order is in progress
                    switch (status) {
                        case "11":
                            break;
                        case "12":
                            break;
                        case "01":
                            break;
                        case "14":
                            break;
                        case "00":
                            break;
                        default:
                            Toast.makeText(CarManagerActivity.this, "存在进行中订单", Toast.LENGTH_SHORT).show();
                            return;
                    }

                    // With a null action this is only a status check.
                    if (action != null) {
                        action.invoke();
                    }
                }

            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(CarManagerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findCachedView relies on findViewById
        // finding these views.
        this.setContentView(R.layout.activity_car_manager);
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadCars();
    }

    @Override
    public View findCachedView(int resourceId) {
        View result;

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        if (this.viewCache.get(resourceId) != null) {
            result = (View) this.viewCache.get(resourceId);
        } else {
            result = this.findViewById(resourceId);
            this.viewCache.put(resourceId, result);
        }

        return result;
    }

    public final void setDefaultCar(long carId) {
        // The server's reply text is ignored; any success reloads the whole list to show the new
        // default, and an error only shows its message.
        networkClient.get("/car/" + User.Companion.getInstance().getId() + "/setDeaufltCar/" + carId, new ResponseCallback(String.class) {
            public void handleResult(String result, int statusCode) {
                loadCars();
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(CarManagerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data, int code) {
                handleResult((String) data, code);
            }
        });
    }

    public final void deleteCar(long carId) {
        // As in setDefaultCar, the result is not inspected, and a success triggers a full reload,
        // so the deleted car disappears only once the new query returns.
        networkClient.get("/car/" + User.Companion.getInstance().getId() + "/del/" + carId, new ResponseCallback(String.class) {
            public void handleResult(String result, int statusCode) {
                loadCars();
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(CarManagerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data, int code) {
                handleResult((String) data, code);
            }
        });
    }

    public final void initViews() {
        ((ImageView) this.findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        TextView navigationTitleTextView = (TextView) this.findCachedView(R.id.navigation_title_textview);
        navigationTitleTextView.setText("车牌管理");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.car_manager_recyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new CarManagerAdapter(this, this);
        // The same view comes back from the cache, so this is the recyclerView already configured
        // above.
        recyclerView = (RecyclerView) this.findCachedView(R.id.car_manager_recyclerview);
        CarManagerAdapter carManagerAdapter = this.adapter;

        recyclerView.setAdapter(carManagerAdapter);
        ((TextView) this.findCachedView(R.id.car_manager_add_textview)).setOnClickListener(this);
    }

    public final void loadCars() {
        networkClient.get("/car/" + User.Companion.getInstance().getId() + "/query", new ResponseCallback(CarInfoModel.class) {

            @Override
            public void onSuccess(Object data, int code) {
                handleCarInfo((CarInfoModel) data, code);
            }

            public void handleCarInfo(CarInfoModel carInfoModel, int statusCode) {
                // A null model leaves the current list in place; otherwise the adapter receives
                // the cars from the response.
                if (carInfoModel != null) {
                    CarManagerActivity.this.adapter.setCars(carInfoModel.getCars());
                }

            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(CarManagerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
