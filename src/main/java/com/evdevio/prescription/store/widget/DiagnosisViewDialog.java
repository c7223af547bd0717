/*
 * Lists pharmacists in a two-column grid and starts a video consultation with the one picked. A
 * click on an online pharmacist stores it, reads the cached user and asks VideoChatPresenter for
 * authorisation. The inner AuthInteractCallBack answers the presenter from the dialog's fields; on
 * a result it opens the chat activity and closes the dialog. Both callback methods read
 * prescription and the picked model, so setPrescription, and setType for the request type, must be
 * called before a pharmacist is clicked.
 */
package com.evdevio.prescription.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.activity.TRTCPharmacistChatActivity;
import com.evdevio.prescription.store.adapter.DiagnosisListAdapter;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnDiagnosisListItemClickListener;
import com.evdevio.prescription.store.model.CallModel;
import com.evdevio.prescription.store.model.PharmacistModel;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosisViewDialog extends Dialog implements OnDiagnosisListItemClickListener {

    private RecyclerView recycler;

    private DiagnosisListAdapter adapter;

    private Integer type;

    private PrescriptionModel prescription;

    private UserModel user;

    private PharmacistModel model;

    private VideoChatPresenter authPresenter;

    private List<PharmacistModel> datas = new ArrayList<>();

    public DiagnosisViewDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // 为了接口调用
        authPresenter = new VideoChatPresenter(new AuthInteractCallBack());
        View rootView = LayoutInflater.from(context).inflate(R.layout.diagnosis_list_layout, null);
        recycler = rootView.findViewById(R.id.diagnosis_Recycler);
        recycler.setLayoutManager(new GridLayoutManager(context, 2));
        setContentView(rootView);
    }

    public void setPrescription(PrescriptionModel prescription) {
        this.prescription = prescription;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The first call hands the caller's list straight to a new adapter. Later calls empty the
     * internal datas list, notify, refill it from list and pass datas to the adapter, so the
     * caller's list is held only from the first call.
     */
    public void setData(List<PharmacistModel> list) {
        if (adapter == null) {
            adapter = new DiagnosisListAdapter(getContext(), list, this);
            recycler.setAdapter(adapter);
        } else {
            datas.clear();
            adapter.notifyDataSetChanged();
            datas.addAll(list);
            adapter.setData(datas);
        }
    }

    @Override
    public void onVideoItemClick(PharmacistModel model, int position) {
        // A null online value counts as offline, the same as 0; the click then stops before model
        // is replaced.
        if(model.online ==null || model.online == 0){
            ToastUtil.showToastShort(getContext(),"执业药师不在线");
            return;
        }
        this.model = model;

        // The user is parsed here, on each click, from the JSON cached under KEY_USER; with
        // nothing cached, no authorisation is requested.
        String userStr = CacheUtil.getSp(getContext(), Constant.KEY_USER);
        if (!StringUtil.isEmpty(userStr)) {
            user = JsonUtil.string2Obj(userStr, UserModel.class);
            authPresenter.auth2();
        } else {
            ToastUtil.showToastShort(getContext(), "鉴权参数获取失败");
        }
    }

    /**
     * 鉴权接口回调
     */
    private class AuthInteractCallBack implements MyInteract {

        @Override
        public CallModel getAuthParams() {
            // Returns null, after a toast, when no user was parsed.
            if (user != null) {
                Map<String, Object> map = new HashMap<>();
                // The prescription number and member name are packed into info as a JSON string;
                // use is fixed at 1, and type is whatever setType last gave, possibly null.
                map.put("no", prescription.getNo());
                map.put("memberName", prescription.getMemberName());
                CallModel param = new CallModel();
                param.companyId = user.getCompanyId();
                param.storeId = user.getStoreId();
                param.doctorId = model.id;
                param.prescriptionId = prescription.getId();
                param.type = type;
                param.use = 1;
                param.info = JsonUtil.object2String(map);
                return param;
            } else {
                ToastUtil.showToastShort(getContext(), "鉴权参数获取失败");
            }
            return null;
        }

        @Override
        public Context bindContext() {
            return getContext();
        }

        @Override
        public void onAuth2Result(Map<String, Object> result) {
            // The presenter's result map is passed on whole as JSON under RtcParam, together with
            // the prescription number and the pharmacist's name and id; the dialog closes after
            // starting the activity.
            Bundle bundle = new Bundle();
            bundle.putString("RtcParam", JsonUtil.object2String(result));
            bundle.putString("no", prescription.getNo());
            bundle.putString("pharmacistName",model.name);
            bundle.putLong("pharmacistId",model.id);

            Intent intent = new Intent(getContext(), TRTCPharmacistChatActivity.class);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
            dismiss();
        }
    }
}
