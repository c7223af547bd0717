/*
 * Asks for an ID number for an existing record, identified by the "healthId" extra, with name and
 * phone prefilled from extras. The complete button ignores an empty entry, checks the format and
 * then calls presenter.healthRecordUpdate. The inner MyInteract builds the update from the id and
 * the current ID and phone text. On a result it broadcasts those two values within this package,
 * sets the same intent as the activity result and finishes.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.library.base.BaseActivity;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

import java.util.regex.Pattern;

public class HealthRecordsSupplyActivity extends BaseActivity {

    private PreFillPresenter presenter;

    private Long healthId;
    private EditText memberIdCardText;
    private EditText memberPhoneText;

    @Override
    public int initContentView() {
        return R.layout.health_records_supply_layout;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {

        ImageButton back = findView(R.id.head_back);
        back.setOnClickListener(v -> finish());
        TextView title = findView(R.id.head_title);
        title.setText("填写身份证信息");

        Bundle bundle = getIntent().getExtras();

        // When the extra is absent, healthId defaults to 0.
        healthId = bundle.getLong("healthId", 0L);
        String memberName = bundle.getString("memberName");
        String memberPhone = bundle.getString("memberPhone");

        EditText memberNameText = findView(R.id.health_records_supply_name);
        memberIdCardText = findView(R.id.health_records_supply_idcard);
        memberPhoneText = findView(R.id.health_records_supply_phone);
        Button complete = findView(R.id.health_records_supply_complete);

        memberNameText.setText(memberName);
        memberPhoneText.setText(memberPhone);

        presenter = new PreFillPresenter(new MyHealthRecordsSupplyInteract());

        complete.setOnClickListener(v -> {
            String memberIdCard = memberIdCardText.getText().toString();
            // Empty input is ignored silently, so verifyIdCard's empty branch is not reached from
            // this button.
            if (TextUtils.isEmpty(memberIdCard)) {
                return;
            }
            if (verifyIdCard(memberIdCard)) {
                presenter.healthRecordUpdate();
            }
        });
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    private class MyHealthRecordsSupplyInteract implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public HealthRecordModel getHealthRecordSaveOrUpdateParams() {
            // A new model is built on each call, holding only id, trimmed idCard and trimmed tel;
            // the name is not sent.
            HealthRecordModel param = new HealthRecordModel();

            param.id = healthId;
            param.idCard = memberIdCardText.getText().toString().trim();
            param.tel = memberPhoneText.getText().toString().trim();

            return param;
        }

        @Override
        public void healthRecordSaveOrUpdateResult() {
            Intent intent = new Intent(Constant.HEALTH_SUPPLY_ACTION);
            Bundle bundle = new Bundle();
            bundle.putString("memberIdCard", memberIdCardText.getText().toString().trim());
            bundle.putString("memberPhone", memberPhoneText.getText().toString().trim());
            intent.putExtras(bundle);
            // setPackage limits the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            // The same intent, with the same extras, is also returned to the caller as the
            // activity result.
            setResult(76, intent);

            finish();
        }
    }

    /**
     * Checks only the length and format of the ID number, with the same patterns as the apply
     * screen. Unlike that screen's version, it writes nothing to any view.
     */
    private boolean verifyIdCard(String text) {
        String idcard = text.toLowerCase();

        if (StringUtil.isEmpty(idcard)) {
            ToastUtil.showToastShort(mContext, "请输入身份证号码");
            return true;
        }

        if (idcard.length() != 15 && idcard.length() != 18) {
            ToastUtil.showToastShort(mContext, "身份证位数有误");
            return false;
        } else if (idcard.length() == 15 &&
                Pattern.matches("^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$", idcard)) {
            return true;
        } else if (idcard.length() == 18 &&
                Pattern.matches("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$", idcard)) {
            return true;
        } else {
            ToastUtil.showToastShort(mContext, "身份证有误");
            return false;
        }
    }
}
