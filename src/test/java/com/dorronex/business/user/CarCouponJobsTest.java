/*
 * Covers the car list with the plate keyboard, and coupons with paging, redeeming and history.
 * Each test starts from HomeScreens.home for a chosen phone. Cars are added through the add
 * screen, and rows() reads the list back by laying out the RecyclerView and collecting each
 * child's texts. The coupon tests drive a SmartRefreshLayout's load more and refresh and read the
 * adapter's count.
 */
package com.dorronex.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorronex.R;
import com.dorronex.business.main.activity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19 cars with the plate keyboard, J20 coupons. */
public class CarCouponJobsTest extends HomeScreens {

    /** The car screen from the slide menu's plate line. */
    private Activity cars(MainActivity main) {
        // The avatar opens the slide menu, and its plate line starts the car screen that next()
        // brings up.
        main.findViewById(R.id.main_navigation_user_imageview).performClick();
        main.findViewById(R.id.slidermenu_car_number_textview).performClick();
        return next();
    }

    /** Each row of a list as its visible texts. */
    private List<List<String>> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        // A 1080 by 5000 layout gives every row a child, since getChildCount counts only laid-out
        // children.
        list.layout(0, 0, 1080, 5000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private void tapInRow(Activity screen, int row, int id) {
        RecyclerView list = screen.findViewById(R.id.car_manager_recyclerview);
        // Taps a view inside the row at that adapter position; settle() lets the change reach the
        // list.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        settle();
    }

    @Test
    public void carsAreAddedWithThePlateKeyboardMadeDefaultAndDeleted() {
        Activity cars = cars(home("13900139000"));
        click(cars, R.id.car_manager_add_textview);
        Activity add = next();
        click(add, R.id.car_manager_add_province_view);
        assertEquals(View.VISIBLE, add.findViewById(R.id.car_number_province_view).getVisibility());
        click(add, R.id.province_beijing_textview);
        assertEquals(View.GONE, add.findViewById(R.id.car_number_province_view).getVisibility());
        // Lowercase input shows in upper case. Six characters leave the seventh box, car_number_6,
        // empty.
        type(add, R.id.car_manager_add_edittext, "a123456");
        assertEquals("A", text(add, R.id.car_number_0_textview));
        assertEquals("", text(add, R.id.car_number_6_textview));
        click(add, R.id.commit_imageview);
        waitFor(add::isFinishing);

        click(cars, R.id.car_manager_add_textview);
        Activity newEnergy = next();
        type(newEnergy, R.id.car_manager_add_edittext, "B12345");
        // The new-energy toggle keeps the typed text, and the seventh box then takes the D.
        click(newEnergy, R.id.car_manager_add_new_energy_view);
        assertEquals("B", text(newEnergy, R.id.car_number_0_textview));
        type(newEnergy, R.id.car_manager_add_edittext, "B12345D");
        assertEquals("D", text(newEnergy, R.id.car_number_6_textview));
        click(newEnergy, R.id.commit_imageview);
        waitFor(newEnergy::isFinishing);

        resume(cars);
        // The first car, keyed with Beijing, shows as 京A12345 and is the default. The second shows
        // with 沪, though no province was picked on its screen.
        assertEquals(Arrays.asList(Arrays.asList("京A12345", "默认车辆", "删除"), Arrays.asList("沪B12345D", "设为默认", "删除")),
                rows(cars, R.id.car_manager_recyclerview));
        // Making row 1 default moves the label off row 0. Deleting row 0 then leaves only the
        // new-energy car, now the default.
        tapInRow(cars, 1, R.id.car_manager_item_default_textview);
        assertEquals("设为默认", rows(cars, R.id.car_manager_recyclerview).get(0).get(1));
        assertEquals("默认车辆", rows(cars, R.id.car_manager_recyclerview).get(1).get(1));
        tapInRow(cars, 0, R.id.car_manager_item_delete_textview);
        assertEquals(Arrays.asList(Arrays.asList("沪B12345D", "默认车辆", "删除")), rows(cars, R.id.car_manager_recyclerview));
    }

    @Test
    public void userWithoutCarsIsSentToAddOneAndAWrongPlateIsRefused() {
        MainActivity main = home(SEED_PHONE);
        Activity cars = cars(main);
        // Row 0 is deleted twice, which removes both of the seeded user's cars; the status then
        // reads 12.
        tapInRow(cars, 0, R.id.car_manager_item_delete_textview);
        tapInRow(cars, 0, R.id.car_manager_item_delete_textview);
        assertEquals("12", server.status(SEED_PHONE));

        // With no car left, row 4 of park 1's sheet opens the add screen.
        row(park(main, 1), 4);
        Activity add = next();
        assertTrue(add instanceof CarManagerAddActivity);
        type(add, R.id.car_manager_add_edittext, "A1-345");
        // The dashed input is not kept, and committing the empty field is refused.
        assertEquals("", text(add, R.id.car_manager_add_edittext));
        click(add, R.id.commit_imageview);
        assertEquals("请输入正确车牌号", ShadowToast.getTextOfLatestToast());
        // A plate starting with a digit gets a second refusal, and the screen stays open.
        type(add, R.id.car_manager_add_edittext, "1A2345");
        click(add, R.id.commit_imageview);
        assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void couponsArePagedRedeemedAndTheHistoryListed() {
        Activity coupons = menu(home(SEED_PHONE), 3);
        SmartRefreshLayout refresh = coupons.findViewById(R.id.coupon_refresh_layout);
        RecyclerView list = coupons.findViewById(R.id.coupon_recyclerview);
        // The first page holds 10. Load more makes it 12, a second load more finds nothing and
        // stops loading, and refresh goes back to 10.
        assertEquals(10, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        settle();
        assertFalse(refresh.isLoading());
        assertEquals(12, list.getAdapter().getItemCount());
        refresh.autoRefresh();
        settle();
        assertEquals(10, list.getAdapter().getItemCount());

        // Empty, wrong and valid codes give three toasts. The valid code's coupon then shows in
        // row 2 as ￥10.0, usable from 20.0.
        click(coupons, R.id.coupon_exchange_textview);
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        type(coupons, R.id.coupon_code_edittext, "NOPE");
        click(coupons, R.id.coupon_exchange_textview);
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        type(coupons, R.id.coupon_code_edittext, "park10");
        click(coupons, R.id.coupon_exchange_textview);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("￥10.0", "兑换停车券", "满20.0元可用"), rows(coupons, R.id.coupon_recyclerview).get(2).subList(0, 3));

        click(coupons, R.id.coupon_history_view);
        Activity history = next();
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.coupon_history_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void couponListsWhoseFirstPageFailedEndALoadMore() {
        MainActivity main = home(SEED_PHONE);
        // With the server stopped, neither list gets a first page, and a load more on each must
        // stop loading at once.
        server.stop();
        Activity coupons = menu(main, 3);
        SmartRefreshLayout refresh = coupons.findViewById(R.id.coupon_refresh_layout);
        refresh.autoLoadMore();
        assertFalse(refresh.isLoading());

        click(coupons, R.id.coupon_history_view);
        SmartRefreshLayout history = next().findViewById(R.id.coupon_history_refresh_layout);
        history.autoLoadMore();
        assertFalse(history.isLoading());
    }
}
