/*
 * Lets the user pick, for drugs passed in as JSON, which diagnosis each drug is prescribed for,
 * and returns the picks as JSON. The drugs' trunk name ids and the sex extra go to
 * PreFillPresenter through DiseaseCallback. Its reply reaches init, which fills up to five fixed
 * tag groups, one per disease model, and wires their clicks. Taps on group tags go through add and
 * changeSelectHit into the shared diseaseSelected list shown in selectedTag, and taps there go
 * through remove. A free-text diagnosis can also come back from SymptomICDActivity and set isICd,
 * and onResult checks the picks with verify before finishing with result code 22.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DiagnosisBean;
import com.evdevio.prescription.store.model.DiseaseModel;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.ResourceUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: 选择症状
 */
public class SymptomActivity extends BaseActivity {
    @BindView(R.id.symptom_head_back)
    private ImageButton back;
    @BindView(R.id.symptom_head_other)
    private Button otherBtn;
    @BindView(R.id.symptom_confirm_btn)
    private Button confirmBtn;
    /**
     * Five fixed groups: tagN, symptomLayoutN and the symptom_name_N label together show
     * data.get(N), so at most five disease models appear on screen.
     */
    @BindView(R.id.symptom_tag_0)
    private TagFlowLayout tag0;
    @BindView(R.id.symptom_tag_1)
    private TagFlowLayout tag1;
    @BindView(R.id.symptom_tag_2)
    private TagFlowLayout tag2;
    @BindView(R.id.symptom_tag_3)
    private TagFlowLayout tag3;
    @BindView(R.id.symptom_tag_4)
    private TagFlowLayout tag4;
    /**
     * Shows diseaseSelected; it gets a new adapter each time that list changes, because the list
     * is changed in place.
     */
    @BindView(R.id.symptom_tag_selected)
    private TagFlowLayout selectedTag;
    @BindView(R.id.symptom_layout_0)
    private LinearLayout symptomLayout0;
    @BindView(R.id.symptom_layout_1)
    private LinearLayout symptomLayout1;
    @BindView(R.id.symptom_layout_2)
    private LinearLayout symptomLayout2;
    @BindView(R.id.symptom_layout_3)
    private LinearLayout symptomLayout3;
    @BindView(R.id.symptom_layout_4)
    private LinearLayout symptomLayout4;
    @BindView(R.id.symptom_head_search)
    private ImageView searchBtn;
    @BindView(R.id.symptom_head_editText)
    private AppCompatEditText searchEditText;

    /**
     * Drugs from the intent, sorted ascending by trunk name id; their count is the cap on picks in
     * add.
     */
    private List<DrugModel.DrugsBean> drugs;
    /**
     * Distinct trunk name ids joined with commas, e.g. drugs with ids 7, 3, 7 give "3,7"; stays
     * null when there are no drugs, and is sent as the ids request parameter.
     */
    private String ids;
    /**
     * Sex string from the intent, read only in getDiseaseParams.
     */
    private String sex;
    private PreFillPresenter presenter;
    /**
     * Adapters for the five groups; one stays null when its group is not built, and
     * changeSelectHit skips null ones.
     */
    private DiseaseTagAdapter tagAdapter0;
    private DiseaseTagAdapter tagAdapter1;
    private DiseaseTagAdapter tagAdapter2;
    private DiseaseTagAdapter tagAdapter3;
    private DiseaseTagAdapter tagAdapter4;
    /**
     * Disease models after init sorted and named them; null until the presenter replies, which
     * onSearch checks.
     */
    private List<DiseaseModel> data;
    /**
     * Current picks in tap order; final because every selected-area adapter and the selectedTag
     * listener work on this same list.
     */
    private final List<DiagnosisBean> diseaseSelected = new ArrayList<>();
    /**
     * True after SymptomICDActivity returned a diagnosis; while set, verify passes without
     * checking the picks against the drugs.
     */
    private boolean isICd;
    /**
     * Launcher for SymptomICDActivity; registered in onCreateView, before the activity starts, as
     * the Activity Result API requires.
     */
    private ActivityResultLauncher launcher;

    @Override
    public int initContentView() {
        return R.layout.symptom_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    /**
     * Reads the extras, builds ids, registers the ICD launcher and only then starts the disease
     * request, since getDiseaseParams reads ids and sex.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            sex = intent.getStringExtra("sex");
            drugs = JsonUtil.formJson(intent.getStringExtra("drugs"), new TypeToken<List<DrugModel.DrugsBean>>() {
            });
            // Ascending by trunk name id, so ids lists them in ascending order.
            Collections.sort(drugs, (o1, o2) -> o1.getTrunkNameId() < o2.getTrunkNameId() ? -1 : 1);

            StringBuilder idBuilder = new StringBuilder();
            if (drugs != null && drugs.size() > 0) {
                for (DrugModel.DrugsBean datum : drugs) {
                    // Appends an id only if its digits are not already found in the text built so
                    // far, so a repeated id appears once.
                    if (idBuilder.indexOf(datum.getTrunkNameId() + "") < 0) {
                        idBuilder.append(datum.getTrunkNameId()).append(",");
                    }
                }
                try {
                    // Drops the trailing comma; with at least one drug there is one, so e.g.
                    // "3,7," becomes "3,7".
                    idBuilder.deleteCharAt(idBuilder.length() - 1);
                    this.ids = idBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Result callback for the ICD screen; the lambda's data shadows the disease-list field.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
                    Intent data = result.getData();
                    // Code 111 means the ICD screen sent back an icdName; the pick built from it
                    // carries only a name, is not tied to any group and is not marked in the
                    // groups.
                    if (result.getResultCode() == 111) {
                        String icdName = data.getExtras().getString("icdName");
                        DiagnosisBean diagnosisBean = new DiagnosisBean();
                        diagnosisBean.setName(icdName);
                        diseaseSelected.add(diagnosisBean);
                        DiseaseTagAdapter diseaseTagAdapter = new DiseaseTagAdapter(diseaseSelected);
                        // Result styling draws every chip in the selected colours, whatever each
                        // bean's selected flag is.
                        diseaseTagAdapter.setIsResult(true);
                        selectedTag.setAdapter(diseaseTagAdapter);
                        isICd = true;
                    } else {
                        // Any other result clears isICd, so verify again checks the picks against
                        // the drugs.
                        isICd = false;
                    }
                }
        );
        // The presenter gets DiseaseCallback for its parameters, context and reply; onDestroy
        // releases it.
        presenter = new PreFillPresenter(new DiseaseCallback());
        presenter.getDisease();
    }

    /**
     * Dispatches the clicks registered in initListener.
     */
    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            // Back and confirm both go through onResult, so leaving with picks that fail verify is
            // blocked on both.
            case R.id.symptom_head_back:
                onResult();
                break;
            case R.id.symptom_confirm_btn:
                onResult();
                break;
            // The ICD screen's reply comes to the callback registered in onCreateView.
            case R.id.symptom_head_other:
                launcher.launch(new Intent(SymptomActivity.this, SymptomICDActivity.class));
                break;
            case R.id.symptom_head_search:
                onSearch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreateView.
        presenter.onDestroy();
    }

    /**
     * Bridge to PreFillPresenter: supplies the request parameters and context, and passes the
     * disease list to init.
     */
    private class DiseaseCallback implements MyInteract {
        @Override
        public Map<String, Object> getDiseaseParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", ids);
            // Sex is sent as 1 only for the exact string "男"; any other value, null included,
            // gives 0.
            params.put("sex", "男".equals(sex) ? 1 : 0);
            return params;
        }

        @Override
        public void onDiseaseResult(List<DiseaseModel> data) {
            init(data);
        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }

    /**
     * Prepares the reply and builds the tag groups; with zero or more than five models no group is
     * built. Each group's click reads data.get(i).getDiagnosis(), the same list its adapter holds,
     * so tap positions line up with beans.
     */
    private void init(List<DiseaseModel> data) {

        // Sorted by trunk name id like drugs in onCreateView. Group i shows the drug name copied
        // below onto data.get(i) above that disease's tags, so drugs sharing a trunk name id
        // still label their own tags.
        Collections.sort(data, (o1, o2) -> o1.getTrunkNameId() < o2.getTrunkNameId() ? -1 : 1);

        // Each disease whose trunk name id equals a drug's takes that drug's name, and so does
        // each of its diagnoses; the group labels show this name and verify relies on it to
        // decide.
        for (DrugModel.DrugsBean drug : drugs) {
            long trunkNameId = drug.getTrunkNameId();
            for (DiseaseModel disease : data) {
                if (trunkNameId == disease.getTrunkNameId()) {
                    disease.setDrugName(drug.getName());
                    for (DiagnosisBean diagnosisBean : disease.getDiagnosis()) {
                        diagnosisBean.setDrugName(drug.getName());
                    }
                }
            }
        }
        // Kept for verify and onSearch.
        this.data = data;
        // The selected area is drawn here without result styling, and with it once add or the ICD
        // reply redraws it.
        selectedTag.setAdapter(new DiseaseTagAdapter(diseaseSelected));
        // A tap on a selected chip removes that pick by id and name and clears the selected flag,
        // by name, in every group.
        selectedTag.setOnTagClickListener((view, position, parent) -> {
            DiagnosisBean diagnosisBean = diseaseSelected.get(position);
            remove(diagnosisBean);
            //修改选择状态
            changeSelectHit(diagnosisBean, false);
            return false;
        });
        // The size branches exclude each other; each shows groups 0 to size-1, labels them with
        // drug names and wires their tag clicks. Example: with 3 models, groups 0, 1 and 2 show
        // and groups 3 and 4 keep their layout visibility.
        if (data.size() == 1) {
            symptomLayout0.setVisibility(View.VISIBLE);
            TextView drug0 = findView(R.id.symptom_name_0);
            drug0.setText(data.get(0).getDrugName());
            List<DiagnosisBean> diagnosis0 = data.get(0).getDiagnosis();
            tagAdapter0 = new DiseaseTagAdapter(diagnosis0);
            tag0.setAdapter(tagAdapter0);
            tag0.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(0).getDiagnosis().get(position);
                // add returns false when a limit blocks the pick, and then the tag is not marked.
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });
        }
        // Same steps as the one-model case, for groups 0 and 1.
        if (data.size() == 2) {
            symptomLayout0.setVisibility(View.VISIBLE);
            symptomLayout1.setVisibility(View.VISIBLE);
            TextView drug0 = findView(R.id.symptom_name_0);
            drug0.setText(data.get(0).getDrugName());
            TextView drug1 = findView(R.id.symptom_name_1);
            drug1.setText(data.get(1).getDrugName());
            //第一个药品
            List<DiagnosisBean> diagnosis0 = data.get(0).getDiagnosis();
            tagAdapter0 = new DiseaseTagAdapter(diagnosis0);
            //第二个药品
            List<DiagnosisBean> diagnosis1 = data.get(1).getDiagnosis();
            tagAdapter1 = new DiseaseTagAdapter(diagnosis1);
            tag0.setAdapter(tagAdapter0);
            tag0.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(0).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag1.setAdapter(tagAdapter1);
            tag1.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(1).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });
        }
        if (data.size() == 3) {
            symptomLayout0.setVisibility(View.VISIBLE);
            symptomLayout1.setVisibility(View.VISIBLE);
            symptomLayout2.setVisibility(View.VISIBLE);
            TextView drug0 = findView(R.id.symptom_name_0);
            drug0.setText(data.get(0).getDrugName());
            TextView drug1 = findView(R.id.symptom_name_1);
            drug1.setText(data.get(1).getDrugName());
            TextView drug2 = findView(R.id.symptom_name_2);
            drug2.setText(data.get(2).getDrugName());
            tagAdapter0 = new DiseaseTagAdapter(data.get(0).getDiagnosis());
            tagAdapter1 = new DiseaseTagAdapter(data.get(1).getDiagnosis());
            tagAdapter2 = new DiseaseTagAdapter(data.get(2).getDiagnosis());

            tag0.setAdapter(tagAdapter0);
            tag0.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(0).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag1.setAdapter(tagAdapter1);
            tag1.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(1).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag2.setAdapter(tagAdapter2);
            tag2.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(2).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });
        }
        if (data.size() == 4) {
            symptomLayout0.setVisibility(View.VISIBLE);
            symptomLayout1.setVisibility(View.VISIBLE);
            symptomLayout2.setVisibility(View.VISIBLE);
            symptomLayout3.setVisibility(View.VISIBLE);
            TextView drug0 = findView(R.id.symptom_name_0);
            drug0.setText(data.get(0).getDrugName());
            TextView drug1 = findView(R.id.symptom_name_1);
            drug1.setText(data.get(1).getDrugName());
            TextView drug2 = findView(R.id.symptom_name_2);
            drug2.setText(data.get(2).getDrugName());
            TextView drug3 = findView(R.id.symptom_name_3);
            drug3.setText(data.get(3).getDrugName());
            tagAdapter0 = new DiseaseTagAdapter(data.get(0).getDiagnosis());
            tagAdapter1 = new DiseaseTagAdapter(data.get(1).getDiagnosis());
            tagAdapter2 = new DiseaseTagAdapter(data.get(2).getDiagnosis());
            tagAdapter3 = new DiseaseTagAdapter(data.get(3).getDiagnosis());

            tag0.setAdapter(tagAdapter0);
            tag0.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(0).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag1.setAdapter(tagAdapter1);
            tag1.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(1).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag2.setAdapter(tagAdapter2);
            tag2.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(2).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag3.setAdapter(tagAdapter3);
            tag3.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(3).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });
        }
        // The largest size handled; a sixth model would have no group.
        if (data.size() == 5) {
            symptomLayout0.setVisibility(View.VISIBLE);
            symptomLayout1.setVisibility(View.VISIBLE);
            symptomLayout2.setVisibility(View.VISIBLE);
            symptomLayout3.setVisibility(View.VISIBLE);
            symptomLayout4.setVisibility(View.VISIBLE);
            TextView drug0 = findView(R.id.symptom_name_0);
            drug0.setText(data.get(0).getDrugName());
            TextView drug1 = findView(R.id.symptom_name_1);
            drug1.setText(data.get(1).getDrugName());
            TextView drug2 = findView(R.id.symptom_name_2);
            drug2.setText(data.get(2).getDrugName());
            TextView drug3 = findView(R.id.symptom_name_3);
            drug3.setText(data.get(3).getDrugName());
            TextView drug4 = findView(R.id.symptom_name_4);
            drug4.setText(data.get(4).getDrugName());
            tagAdapter0 = new DiseaseTagAdapter(data.get(0).getDiagnosis());
            tagAdapter1 = new DiseaseTagAdapter(data.get(1).getDiagnosis());
            tagAdapter2 = new DiseaseTagAdapter(data.get(2).getDiagnosis());
            tagAdapter3 = new DiseaseTagAdapter(data.get(3).getDiagnosis());
            tagAdapter4 = new DiseaseTagAdapter(data.get(4).getDiagnosis());

            tag0.setAdapter(tagAdapter0);
            tag0.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(0).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag1.setAdapter(tagAdapter1);
            tag1.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(1).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag2.setAdapter(tagAdapter2);
            tag2.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(2).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag3.setAdapter(tagAdapter3);
            tag3.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(3).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });

            tag4.setAdapter(tagAdapter4);
            tag4.setOnTagClickListener((view, position, parent) -> {
                DiagnosisBean diagnosisBean = data.get(4).getDiagnosis().get(position);
                if (add(diagnosisBean)) {
                    changeSelectHit(diagnosisBean, true);
                }
                return false;
            });
        }
    }

    //单个item点击事件
    private boolean add(DiagnosisBean diagnosisBean) {
        // Checked in this order: with a single drug only one pick is allowed; otherwise picks are
        // capped at the drug count, e.g. with 3 drugs a fourth tap shows the limit in a toast and
        // is refused. The cap check runs before the duplicate check, so tapping an already picked
        // tag when the list is full also toasts.
        if (drugs.size() == 1&&diseaseSelected.size()>0) {
            ToastUtil.showToastShort(mContext, "一种药品只能选择一个病症");
            return false;
        }
        if (diseaseSelected.size() >= drugs.size()) {
            ToastUtil.showToastShort(mContext, "病症最多选择" + drugs.size() + "个");
            return false;
        }
        if (diseaseSelected.size() == 0) {
            diseaseSelected.add(diagnosisBean);
        } else {
            // A duplicate, per DiagnosisBean.equals, is not added again, yet the method still
            // returns true so the caller marks the tag again.
            if (!diseaseSelected.contains(diagnosisBean)) {
                diseaseSelected.add(diagnosisBean);
            }
        }
        // A fresh adapter with result styling redraws the selected area over the same list.
        DiseaseTagAdapter diseaseTagAdapter = new DiseaseTagAdapter(diseaseSelected);
        diseaseTagAdapter.setIsResult(true);
        selectedTag.setAdapter(diseaseTagAdapter);
        return true;
    }

    //修改选择状态
    private void changeSelectHit(DiagnosisBean diagnosisBean, boolean selected) {
        // Marks or clears by name in every group whose adapter exists, then redraws that group
        // with a new adapter over the same beans, so one pick highlights every group holding a
        // diagnosis with that name. diagnosisBean must have a non-null name.
        if (tagAdapter0 != null) {
            List<DiagnosisBean> datas = tagAdapter0.getDatas();
            for (DiagnosisBean data : datas) {
                String name = data.getName();
                if (diagnosisBean.getName().equals(name)) {
                    data.setSelected(selected);
                }
            }
            tag0.setAdapter(new DiseaseTagAdapter(datas));
        }
        if (tagAdapter1 != null) {
            List<DiagnosisBean> datas = tagAdapter1.getDatas();
            for (DiagnosisBean data : datas) {
                String name = data.getName();
                if (diagnosisBean.getName().equals(name)) {
                    data.setSelected(selected);
                }
            }
            tag1.setAdapter(new DiseaseTagAdapter(datas));
        }
        if (tagAdapter2 != null) {
            List<DiagnosisBean> datas = tagAdapter2.getDatas();
            for (DiagnosisBean data : datas) {
                String name = data.getName();
                if (diagnosisBean.getName().equals(name)) {
                    data.setSelected(selected);
                }
            }
            tag2.setAdapter(new DiseaseTagAdapter(datas));
        }
        if (tagAdapter3 != null) {
            List<DiagnosisBean> datas = tagAdapter3.getDatas();
            for (DiagnosisBean data : datas) {
                String name = data.getName();
                if (diagnosisBean.getName().equals(name)) {
                    data.setSelected(selected);
                }
            }
            tag3.setAdapter(new DiseaseTagAdapter(datas));
        }
        if (tagAdapter4 != null) {
            List<DiagnosisBean> datas = tagAdapter4.getDatas();
            for (DiagnosisBean data : datas) {
                String name = data.getName();
                if (diagnosisBean.getName().equals(name)) {
                    data.setSelected(selected);
                }
            }
            tag4.setAdapter(new DiseaseTagAdapter(datas));
        }
    }

    /**
     * Passes when an ICD diagnosis was returned; otherwise every disease model must have diagnoses
     * and at least one of them picked, matched by name. Example: model A with cold and fever, B
     * with cough, picks [fever]: A clears drugName when fever matches, B leaves drugName as B's
     * name, so the toast shows and false is returned.
     */
    private boolean verify() {
        if (isICd) {
            return true;
        }
        String drugName = null;
        String warnText = "您选择的病症与药品不符";
        for (DiseaseModel diseaseModel : data) {
            if (diseaseModel.getDiagnosis().size()>0) {
                // stop at the first diagnosis of this drug that has been selected
                search:
                for (DiagnosisBean diagnosisBean : diseaseModel.getDiagnosis()) {
                    String name = diagnosisBean.getName();
                    for (DiagnosisBean diseaseBean : diseaseSelected) {
                        // A name match clears drugName and ends this model's search; each mismatch
                        // sets it to this model's drug name, so it stays set only if none of the
                        // model's diagnoses was picked.
                        if (name.equals(diseaseBean.getName())) {
                            drugName = null;
                            break search;
                        } else {
                            drugName = diseaseModel.getDrugName();
                        }
                    }
                }
            } else {
                // Serves only as a non-empty marker so the check below fails; the toast shows
                // warnText.
                drugName = "每个药品必须有对应的症状";
                warnText = "每个药品必须有对应的症状";
            }
            if (!StringUtil.isEmpty(drugName)) {
                ToastUtil.showToastShort(mContext, warnText);
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the first selected entry with the same id and name, then redraws the selected area.
     * isICd stays set only while a diagnosis from the ICD screen, which has no id, is selected.
     */
    private void remove(DiagnosisBean diagnosisBean) {
        // Compares id and name, not equals, so of two picks sharing a name only the one with the
        // same id is removed, and only the first such match goes.
        for (Iterator<DiagnosisBean> iterator = diseaseSelected.iterator(); iterator.hasNext(); ) {
            DiagnosisBean diseaseBean = iterator.next();
            long id = diagnosisBean.getId();
            long id1 = diseaseBean.getId();
            if (id == id1 && diagnosisBean.getName().equals(diseaseBean.getName())) {
                iterator.remove();
                break;
            }
        }
        // Checks whether any remaining pick has id 0; isICd can only be cleared here, never set.
        boolean icdLeft = false;
        for (DiagnosisBean diseaseBean : diseaseSelected) {
            icdLeft |= diseaseBean.getId() == 0;
        }
        isICd &= icdLeft;
        // Redrawn without result styling, unlike add.
        selectedTag.setAdapter(new DiseaseTagAdapter(diseaseSelected));
    }

    /**
     * Finishes with code 22 and the picks as JSON under symptomResult only when there are picks
     * and verify passes; with picks that fail, the screen stays open after verify's toast; with
     * none, it finishes without calling setResult.
     */
    private void onResult() {
        if (diseaseSelected.size() > 0) {
            if (verify()) {
                Intent intent = new Intent();
                String json = JsonUtil.object2String(diseaseSelected);
                intent.putExtra("symptomResult", json);
                setResult(22, intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * True when the keyword contains some diagnosis name as a substring; the name must fit inside
     * the keyword, not the reverse, e.g. keyword "DRY COUGH" matches name "COUGH" but keyword
     * "COU" does not.
     */
    private boolean contrastKeyword(String keyword, List<DiagnosisBean> datas) {
        for (DiagnosisBean data : datas) {
            if (keyword.contains(data.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keyword is upper-cased and compared case-sensitively with the names as stored. An empty
     * keyword restores visibility for the first data.size() groups; a non-empty one only hides
     * groups with no match and never shows one, so groups hidden by an earlier search stay hidden
     * until an empty search.
     */
    private void onSearch() {
        String keyword = searchEditText.getText().toString().toUpperCase();
        if (TextUtils.isEmpty(keyword)) {
            if (data != null) {
                // Sizes outside 1 to 5 leave all layouts as they are.
                switch (data.size()) {
                    case 1:
                        symptomLayout0.setVisibility(View.VISIBLE);
                        symptomLayout1.setVisibility(View.GONE);
                        symptomLayout2.setVisibility(View.GONE);
                        symptomLayout3.setVisibility(View.GONE);
                        symptomLayout4.setVisibility(View.GONE);
                        break;
                    case 2:
                        symptomLayout0.setVisibility(View.VISIBLE);
                        symptomLayout1.setVisibility(View.VISIBLE);
                        symptomLayout2.setVisibility(View.GONE);
                        symptomLayout3.setVisibility(View.GONE);
                        symptomLayout4.setVisibility(View.GONE);
                        break;
                    case 3:
                        symptomLayout0.setVisibility(View.VISIBLE);
                        symptomLayout1.setVisibility(View.VISIBLE);
                        symptomLayout2.setVisibility(View.VISIBLE);
                        symptomLayout3.setVisibility(View.GONE);
                        symptomLayout4.setVisibility(View.GONE);
                        break;
                    case 4:
                        symptomLayout0.setVisibility(View.VISIBLE);
                        symptomLayout1.setVisibility(View.VISIBLE);
                        symptomLayout2.setVisibility(View.VISIBLE);
                        symptomLayout3.setVisibility(View.VISIBLE);
                        symptomLayout4.setVisibility(View.GONE);
                        break;
                    case 5:
                        symptomLayout0.setVisibility(View.VISIBLE);
                        symptomLayout1.setVisibility(View.VISIBLE);
                        symptomLayout2.setVisibility(View.VISIBLE);
                        symptomLayout3.setVisibility(View.VISIBLE);
                        symptomLayout4.setVisibility(View.VISIBLE);
                        break;
                }
            }
            return;
        }
        if (data != null) {
            switch (data.size()) {
                case 1:
                    // Relies on init having built tagAdapter0 up to tagAdapter(size-1) for this
                    // same size.
                    if (!contrastKeyword(keyword, tagAdapter0.getDatas())) {
                        symptomLayout0.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (!contrastKeyword(keyword, tagAdapter0.getDatas())) {
                        symptomLayout0.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter1.getDatas())) {
                        symptomLayout1.setVisibility(View.GONE);
                    }
                    break;

                case 3:
                    if (!contrastKeyword(keyword, tagAdapter0.getDatas())) {
                        symptomLayout0.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter1.getDatas())) {
                        symptomLayout1.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter2.getDatas())) {
                        symptomLayout2.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (!contrastKeyword(keyword, tagAdapter0.getDatas())) {
                        symptomLayout0.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter1.getDatas())) {
                        symptomLayout1.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter2.getDatas())) {
                        symptomLayout2.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter3.getDatas())) {
                        symptomLayout3.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (!contrastKeyword(keyword, tagAdapter0.getDatas())) {
                        symptomLayout0.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter1.getDatas())) {
                        symptomLayout1.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter2.getDatas())) {
                        symptomLayout2.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter3.getDatas())) {
                        symptomLayout3.setVisibility(View.GONE);
                    }
                    if (!contrastKeyword(keyword, tagAdapter4.getDatas())) {
                        symptomLayout4.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Tag chips for one list of diagnoses; the list is kept so changeSelectHit and onSearch can
     * reach the beans behind a group.
     */
    private class DiseaseTagAdapter extends TagAdapter<DiagnosisBean> {

        /**
         * When true, every chip is drawn as selected; set only for the selected area.
         */
        private boolean result;
        private final List<DiagnosisBean> datas;

        public DiseaseTagAdapter(List<DiagnosisBean> datas) {
            super(datas);
            this.datas = datas;
        }

        public List<DiagnosisBean> getDatas() {
            return datas;
        }

        public void setIsResult(boolean result) {
            this.result = result;
        }

        @Override
        public View getView(FlowLayout parent, int position, DiagnosisBean diagnosisBean) {
            View tagView = LayoutInflater.from(mContext).
                    inflate(R.layout.disease_tag_select_item_layout, parent, false);
            TextView nameView = tagView.findViewById(R.id.disease_tag_select_name);
            nameView.setText(diagnosisBean.getName());
            // Group chips follow each bean's selected flag, which changeSelectHit sets before
            // redrawing.
            if (result) {
                nameView.setTextColor(ResourceUtil.getColor(mContext, R.color.white));
                nameView.setBackground(ActivityCompat.getDrawable(mContext, R.drawable.tag_disease_item));
            } else {
                nameView.setTextColor(ResourceUtil.getColor(mContext, diagnosisBean.isSelected() ? R.color.white : R.color.black));
                nameView.setBackground(diagnosisBean.isSelected() ? ActivityCompat.getDrawable(mContext, R.drawable.tag_disease_item) : ActivityCompat.getDrawable(mContext, R.drawable.tag_disease_all_item));
            }
            return tagView;
        }
    }
}
