/*
 * Collects a star rating, an optional text and tag picks, and submits them as an evaluation.
 * Construction reads the cached user, requests the tag dictionary through CommonPresenter and
 * builds the layout. onDictResult later fills the tag grid, onClick keeps starLevel and the star
 * images in step, and selectContent copies a picked tag into the text box. Submitting calls the
 * evaluation presenter, whose parameters come from onEvaluationParams, then notifies the caller
 * and dismisses.
 */
package com.evdevio.prescription.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.adapter.CommentTagListAdapter;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.presenter.EvaluationPresenter;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价弹窗
 */
public class EvaluateDialog extends Dialog implements View.OnClickListener, CommentTagListAdapter.ContentCallback {

    //评价文字
    private TextView starText;
    // 用户评分
    private Integer starLevel = 5;
    /**
     * Indexed by star tag: tag 0 maps to the first label and tag 4 to the last, so starLevel runs
     * from 1 to 5.
     */
    private final String[] starTextData = {"非常差", "差", "一般", "好", "非常好"};
    // 五角星容器
    private LinearLayout starsLayout;
    // 评价文字
    private EditText evaluateText;
    // 标签recyclerview
    private RecyclerView recyclerView;
    // 评价接口
    private EvaluationPresenter presenter;
    // 用户信息
    private UserModel user;

    private final List<String> datas = new ArrayList<>();

    private Drawable starEmptyDrawable;

    private Drawable starFillDrawable;

    private EvaluateCallback evaluateCallback;

    /**
     * The passed context is held through a SoftReference; the cached user read, toasts,
     * bindContext and the tag adapter all take it from there, while layout inflation uses the
     * dialog's own getContext().
     */
    private SoftReference<Context> contextSoftReference;

    private EvaluateParamCallback evaluateParamCallback;

    public interface EvaluateCallback {

        void onEvaluateDo();

        void onEvaluateDismiss();

    }

    public interface EvaluateParamCallback{
        Long getDoctorId();
    }
    public EvaluateDialog(Context context, int themeResId) {
        super(context, themeResId);
        contextSoftReference = new SoftReference<>(context);
        init();
    }

    public EvaluateDialog(Context context,
                          EvaluateCallback evaluateCallback,
                          EvaluateParamCallback evaluateParamCallback) {
        super(context, R.style.custom_dialog2);
        this.evaluateCallback = evaluateCallback;
        this.evaluateParamCallback = evaluateParamCallback;
        contextSoftReference = new SoftReference<>(context);
        init();

    }

    private void init() {
        String userStr = CacheUtil.getSp(contextSoftReference.get(), Constant.KEY_USER);
        user = JsonUtil.string2Obj(userStr, UserModel.class);

        // One callback object serves both presenters: the dictionary query and the evaluation
        // submit.
        EvaluationCallBackInner callBack = new EvaluationCallBackInner();
        //评价标签查询
        CommonPresenter presenter = new CommonPresenter(callBack);
        presenter.getDictByNo();
        this.presenter = new EvaluationPresenter(callBack);

        // Runs on every dismiss, including the one after submit, so on submit the caller hears
        // onEvaluateDo and then onEvaluateDismiss.
        setOnDismissListener(v -> {
            evaluateCallback.onEvaluateDismiss();
        });
        // 初始化
        View root = LayoutInflater.from(getContext()).inflate(R.layout.evaluate_dialog_layout, null);
        // 关闭按钮
        root.findViewById(R.id.evaluate_close_btn).setOnClickListener(v -> {
            dismiss();
        });
        starText = root.findViewById(R.id.starText);

        // 五角星
        starsLayout = root.findViewById(R.id.stars_layout);

        // Every child of stars_layout is cast to ImageView, so the layout must hold only image
        // views; all of them share onClick, which tells them apart by tag.
        int count = starsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView child = (ImageView) starsLayout.getChildAt(i);
            child.setOnClickListener(this);
        }
        // 初始化评价recycleview
        recyclerView = root.findViewById(R.id.recycleview);
        // 提交评论
        Button submitTxtBtn = root.findViewById(R.id.submit_txt_btn);
        submitTxtBtn.setOnClickListener(v -> {
            ToastUtil.showToastShort(contextSoftReference.get(), "谢谢评价!");
            // The toast shows before evaluation() is called, and the callbacks run after it
            // returns; onEvaluationResult is empty, so no result step follows.
            this.presenter.evaluation();

            evaluateCallback.onEvaluateDo();
            dismiss();
        });
        // 评论框
        this.evaluateText = root.findViewById(R.id.evaluate_text);

        starEmptyDrawable = getContext().getResources().getDrawable(R.drawable.star_empty);
        starFillDrawable = getContext().getResources().getDrawable(R.drawable.start_fill);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Star tags are numeric strings. For example, tapping the star tagged "2" sets the label
        // to starTextData[2] and starLevel to 3, fills the stars tagged 0 to 2 and empties 3 and
        // 4.
        String tag = (String) v.getTag();
        starText.setText(starTextData[Integer.valueOf(tag)]);
        starLevel = Integer.valueOf(tag) + 1;

        int count = starsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView child = (ImageView) starsLayout.getChildAt(i);
            String tagInner = (String) child.getTag();
            if (Integer.valueOf(tagInner) <= Integer.valueOf(tag)) {
                child.setImageDrawable(starFillDrawable);
            } else {
                child.setImageDrawable(starEmptyDrawable);
            }
        }
    }


    @Override
    public void selectContent(String content) {
        // The chosen tag text replaces anything typed rather than being appended to it.
        evaluateText.setText("");
        evaluateText.setText(content);
    }

    /**
     * 评价回调
     */
    private class EvaluationCallBackInner implements MyInteract {

        @Override
        public Context bindContext() {
            return contextSoftReference.get();
        }

        @Override
        public void onEvaluationResult() {

        }

        @Override
        public String getDictNo() {
            // Fixed number returned as the dictionary to query for the tag list.
            return "1012";
        }

        @Override
        public void onDictResult(List<Map<String, Object>> result) {
            // Each entry's name value, through toString, becomes one tag; a null or empty result
            // leaves the grid with no adapter.
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    datas.add(result.get(i).get("name").toString());
                }
                CommentTagListAdapter adapter = new CommentTagListAdapter(contextSoftReference.get(), datas, EvaluateDialog.this);
                GridLayoutManager layoutManager = new GridLayoutManager(contextSoftReference.get(), 2);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(new Rect(55, 0, 50, 25), 2, true));
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);
            }
        }

        /**
         * 拼装评论接口所需参数
         */
        @Override
        public Map<String, Object> onEvaluationParams() {
            // Built from the state at call time: the typed text, starLevel (5 if no star was
            // tapped), the cached user's store id or null, and the doctor id from
            // evaluateParamCallback.
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("content", evaluateText.getText().toString());
            parameter.put("level", starLevel);
            parameter.put("storeId", user == null ? null : user.getStoreId());
            parameter.put("doctorId", evaluateParamCallback.getDoctorId());
            return parameter;
        }
    }
}
