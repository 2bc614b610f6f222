/*
 * Binds a feedback form layout to a FeedbackViewModel. Twelve LiveData values from the model are
 * pushed into labels, two text inputs and three spinners, and edits in those inputs and spinners
 * are written back into the model's MutableLiveData. Each observed LiveData owns one bit in
 * dirtyFlags: a change sets its bit, and executeBindings later reads every value whose bit, the
 * view-model bit or the full-invalidate bit is set, then writes only the matching views. A click
 * on headerLayout toggles the model's expanded flag, which swaps the arrow drawable and shows or
 * hides expandLayout. Until setViewModel supplies a model, every bound value is null and edits are
 * dropped.
 */
package app.binding;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callback.ClickCallback;
import app.connectivity.FeedbackViewModel;
import app.spinner.QcpSpinnerBindingAdapter;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class FragmentSystemSettingFeedbackBinding extends FeedbackFragmentBinding implements ClickCallback.Listener {

    /**
     * The layout has no included sub-layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view IDs to slots 13 to 29 of the array that mapBindings fills; the lower slots hold
     * the views that the layout marks for binding.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nested_scroll_view, 13);
        sViewsWithIds.put(R.id.fragment_system_setting_feedback_message, 14);
        sViewsWithIds.put(R.id.fragment_system_setting_feedback_message2, 15);
        sViewsWithIds.put(R.id.view, 16);
        sViewsWithIds.put(R.id.fragment_system_setting_feedback_message3, 17);
        sViewsWithIds.put(R.id.rel_spinner_country, 18);
        sViewsWithIds.put(R.id.fragment_system_setting_feedback_message7, 19);
        sViewsWithIds.put(R.id.fragment_system_setting_feedback_message5, 20);
        sViewsWithIds.put(R.id.rel_spinner_timezone, 21);
        sViewsWithIds.put(R.id.rel_spinner_model, 22);
        sViewsWithIds.put(R.id.systeminfo, 23);
        sViewsWithIds.put(R.id.constraintLayout4, 24);
        sViewsWithIds.put(R.id.textView, 25);
        sViewsWithIds.put(R.id.view2, 26);
        sViewsWithIds.put(R.id.textView2, 27);
        sViewsWithIds.put(R.id.view6, 28);
        sViewsWithIds.put(R.id.android_version, 29);
    }

    // Two-way binding: push values edited in the views back into the view model.
    private InverseBindingListener subjectInputListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // mViewModel is read once into a local, so a concurrent setViewModel cannot turn it
            // null between the check and the use.
            String text = TextViewBindingAdapter.getTextString(subjectInput);
            FeedbackViewModel feedbackViewModel = mViewModel;
            if (feedbackViewModel != null) {
                MutableLiveData<String> liveData = feedbackViewModel.getEmail();
                if (liveData != null) {
                    liveData.setValue(text);
                }
            }
        }
    };
    /**
     * Writes messageInput's text into the model's description; if no model is set yet, the edit is
     * dropped.
     */
    private InverseBindingListener messageInputListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(messageInput);
            FeedbackViewModel feedbackViewModel = mViewModel;
            if (feedbackViewModel != null) {
                MutableLiveData<String> liveData = feedbackViewModel.getDescription();
                if (liveData != null) {
                    liveData.setValue(text);
                }
            }
        }
    };
    /**
     * Writes categorySpinner's selected item into selectedCountry, the same LiveData that
     * executeBindings reads to set that spinner's selection.
     */
    private InverseBindingListener categorySpinnerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            QcpDataObject selected = QcpSpinnerBindingAdapter.getSelectedItem(categorySpinner);
            FeedbackViewModel feedbackViewModel = mViewModel;
            if (feedbackViewModel != null) {
                MutableLiveData<QcpDataObject> liveData = feedbackViewModel.getSelectedCountry();
                if (liveData != null) {
                    liveData.setValue(selected);
                }
            }
        }
    };
    /**
     * Writes typeSpinner's selected item into selectedModel, which executeBindings reads back for
     * typeSpinner.
     */
    private InverseBindingListener typeSpinnerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            QcpDataObject selected = QcpSpinnerBindingAdapter.getSelectedItem(typeSpinner);
            FeedbackViewModel feedbackViewModel = mViewModel;
            if (feedbackViewModel != null) {
                MutableLiveData<QcpDataObject> liveData = feedbackViewModel.getSelectedModel();
                if (liveData != null) {
                    liveData.setValue(selected);
                }
            }
        }
    };
    /**
     * Writes prioritySpinner's selected item into selectedTimeZone. That also drives helpLabel,
     * because executeBindings takes helpLabel's text from the selected item.
     */
    private InverseBindingListener prioritySpinnerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            QcpDataObject selected = QcpSpinnerBindingAdapter.getSelectedItem(prioritySpinner);
            FeedbackViewModel feedbackViewModel = mViewModel;
            if (feedbackViewModel != null) {
                MutableLiveData<QcpDataObject> liveData = feedbackViewModel.getSelectedTimeZone();
                if (liveData != null) {
                    liveData.setValue(selected);
                }
            }
        }
    };

    /**
     * Routes clicks to onCallbackClick. It is attached to headerLayout only on a full-invalidate
     * pass.
     */
    private final android.view.View.OnClickListener clickCallback;
    /**
     * Bits 0x1 to 0x800 belong to LiveData slots 0 to 11, in the order of onFieldChange. 0x1000
     * marks a new view model and 0x2000 a full invalidate. The start value -1 makes
     * hasPendingBindings report true before the constructor's invalidateAll runs.
     */
    private long dirtyFlags = -1;

    /**
     * arrowImage and expandLayout live only in this class, not in the base binding, so they are
     * cast and kept here.
     */
    private final ImageView arrowImage;
    private final ConstraintLayout expandLayout;

    public FragmentSystemSettingFeedbackBinding(DataBindingComponent imageComponent, View view) {
        // 30 is the length of the view array, matching slots 0 to 29 used below.
        this(imageComponent, view, ViewDataBinding.mapBindings(imageComponent, view, 30, sIncludes, sViewsWithIds));
    }

    private FragmentSystemSettingFeedbackBinding(DataBindingComponent imageComponent, View view,
                                                 Object[] objects) {
        // 12 tells the base class how many LiveData slots to track, matching cases 0 to 11 in
        // onFieldChange. The casts must follow the order of the base constructor's parameters, or
        // views land in the wrong fields.
        super(imageComponent, view, 12
                , (TextView) objects[29]
                , (TextView) objects[10]
                , (ConstraintLayout) objects[24]
                , (TextView) objects[11]
                , (TextView) objects[12]
                , (MaterialEditText) objects[1]
                , (MaterialEditText) objects[2]
                , (ConstraintLayout) objects[0]
                , (TextView) objects[14]
                , (TextView) objects[15]
                , (TextView) objects[17]
                , (TextView) objects[20]
                , (TextView) objects[19]
                , (NestedScrollView) objects[13]
                , (LinearLayout) objects[18]
                , (LinearLayout) objects[22]
                , (FrameLayout) objects[21]
                , (AppCompatSpinner) objects[3]
                , (AppCompatSpinner) objects[6]
                , (AppCompatSpinner) objects[4]
                , (RelativeLayout) objects[7]
                , (TextView) objects[23]
                , (TextView) objects[25]
                , (TextView) objects[27]
                , (TextView) objects[5]
                , (View) objects[16]
                , (View) objects[26]
                , (View) objects[28]);

        // Once mapBindings has found the views, the tags it used to locate them are cleared from
        // each bound view.
        appVersionLabel.setTag(null);
        contactLabel.setTag(null);
        sendButton.setTag(null);

        subjectInput.setTag(null);
        messageInput.setTag(null);
        inputContainer.setTag(null);

        this.arrowImage = (ImageView) objects[8];
        this.arrowImage.setTag(null);
        this.expandLayout = (ConstraintLayout) objects[9];
        this.expandLayout.setTag(null);
        categorySpinner.setTag(null);
        typeSpinner.setTag(null);
        prioritySpinner.setTag(null);
        headerLayout.setTag(null);
        helpLabel.setTag(null);

        // Ties this binding to the root view so it can later be looked up from that view.
        setRootTag(view);

        // listeners
        clickCallback = new ClickCallback(this, 1);

        // Sets only the full-invalidate bit, so the first executeBindings runs every branch,
        // including the one that attaches the text watchers and the click listener.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including the initial -1 before the first bind.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR is enough, because every mask tested in
            // executeBindings includes 0x2000, so all views are refreshed anyway.
            dirtyFlags = 0x2000L;
        }
        // Schedules executeBindings; the views are not updated synchronously here.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings.
        // Each case sets that slot's dirty bit, and a true result makes the base class schedule a
        // rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelDeviceOs((LiveData<String>) object, fieldId);
            case 1:
                return onChangeViewModelDeviceInfo((LiveData<String>) object, fieldId);
            case 2:
                return onChangeViewModelTimeZoneList((LiveData<List<QcpDataObject>>) object, fieldId);
            case 3:
                return onChangeViewModelEmail((MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeViewModelModelList((LiveData<List<QcpDataObject>>) object, fieldId);
            case 5:
                return onChangeViewModelCountryList((LiveData<List<QcpDataObject>>) object, fieldId);
            case 6:
                return onChangeViewModelExpanded((MutableLiveData<Boolean>) object, fieldId);
            case 7:
                return onChangeViewModelDescription((MutableLiveData<String>) object, fieldId);
            case 8:
                return onChangeViewModelAppVersion((LiveData<String>) object, fieldId);
            case 9:
                return onChangeViewModelSelectedCountry((MutableLiveData<QcpDataObject>) object, fieldId);
            case 10:
                return onChangeViewModelSelectedTimeZone((MutableLiveData<QcpDataObject>) object, fieldId);
            case 11:
                return onChangeViewModelSelectedModel((MutableLiveData<QcpDataObject>) object, fieldId);
        }
        // Unknown slots report no change, so no rebind is scheduled.
        return false;
    }

    private boolean onChangeViewModelDeviceOs(LiveData<String> liveData, int fieldId) {
        // fieldId 0 means the whole LiveData value changed. Every handler below follows the same
        // pattern with its own bit, from 0x1 for slot 0 to 0x800 for slot 11.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelDeviceInfo(LiveData<String> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTimeZoneList(LiveData<List<QcpDataObject>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelEmail(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelModelList(LiveData<List<QcpDataObject>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCountryList(LiveData<List<QcpDataObject>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelExpanded(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelDescription(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelAppVersion(LiveData<String> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedCountry(MutableLiveData<QcpDataObject> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedTimeZone(MutableLiveData<QcpDataObject> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedModel(MutableLiveData<QcpDataObject> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(FeedbackViewModel feedbackViewModel) {
        // The model is stored before the bit is set, so the rebind that requestRebind schedules
        // reads the new model.
        this.mViewModel = feedbackViewModel;
        synchronized (this) {
            // Every mask in executeBindings contains 0x1000, so a new model makes every value be
            // read again and every observer be registered again against the new model's LiveData.
            dirtyFlags |= 0x1000L;
        }
        // Notifies property observers with ID 16 for this binding.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        String deviceOs;
        String deviceInfo;
        List<QcpDataObject> timeZoneList;
        String email;
        List<QcpDataObject> modelList;
        List<QcpDataObject> countryList;
        Boolean expanded;
        String description;
        String helpText;
        String appVersion;
        QcpDataObject categoryObject;
        QcpDataObject typeObject;

        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets a fresh bit and triggers another pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        FeedbackViewModel feedbackViewModel = mViewModel;

        Drawable arrowDrawable = null;
        int arrowVisibility = 0;
        QcpDataObject priorityObject;

        // 0x3FFF covers bits 0 to 13. If none is set, every value stays null, and no setter below
        // fires because every setter mask lies inside 0x3FFF.
        if ((flags & 0x3FFFL) != 0) {

            // Example: when only the email changes, flags is 0x8, so only the 0x3008 branch reads
            // a value and only subjectInput gets new text. The other values stay null, but their
            // setters are skipped.
            if ((flags & 0x3001L) != 0) {
                LiveData<String> liveData = feedbackViewModel != null ? feedbackViewModel.getDeviceOs() : null;
                // Registration moves this slot's observer onto the current LiveData. Passing null
                // when there is no model drops the old observer, so a discarded model no longer
                // triggers rebinds.
                updateLiveDataRegistration(0, liveData);

                if (liveData != null) {
                    deviceOs = liveData.getValue();
                } else {
                    deviceOs = null;
                }
            } else {
                deviceOs = null;
            }
            if ((flags & 0x3002L) != 0) {
                LiveData<String> liveData = feedbackViewModel != null ? feedbackViewModel.getDeviceInfo() : null;
                updateLiveDataRegistration(1, liveData);

                if (liveData != null) {
                    deviceInfo = liveData.getValue();
                } else {
                    deviceInfo = null;
                }
            } else {
                deviceInfo = null;
            }
            // 0x3404 joins timeZoneList (0x4) and selectedTimeZone (0x400), because prioritySpinner
            // needs both its options and its selection in one call.
            if ((flags & 0x3404L) != 0) {
                LiveData<List<QcpDataObject>> liveData = feedbackViewModel != null ?
                        feedbackViewModel.getTimeZoneListLive() : null;
                MutableLiveData<QcpDataObject> priorityData = feedbackViewModel != null ?
                        feedbackViewModel.getSelectedTimeZone() : null;
                // Both slots are registered together, so a change to either the list or the
                // selection rebinds prioritySpinner with both current values.
                updateLiveDataRegistration(2, liveData);
                updateLiveDataRegistration(10, priorityData);
                timeZoneList = liveData != null ? liveData.getValue() : null;
                priorityObject = priorityData != null ? priorityData.getValue() : null;

                // helpText is computed only when selectedTimeZone or the model changed. If only
                // timeZoneList changed, helpText stays null, but helpLabel is not written in that
                // case either.
                if ((flags & 0x3400L) != 0 && priorityObject != null) {
                    // read help label from selected item
                    helpText = priorityObject.getValue();
                } else {
                    helpText = null;
                }
            } else {
                priorityObject = null;
                timeZoneList = null;
                helpText = null;
            }
            // email is fed to subjectInput, and subjectInputListener writes subjectInput's text
            // back into email.
            if ((flags & 0x3008L) != 0) {
                MutableLiveData<String> liveData = feedbackViewModel != null ? feedbackViewModel.getEmail() : null;
                updateLiveDataRegistration(3, liveData);

                if (liveData != null) {
                    email = liveData.getValue();
                } else {
                    email = null;
                }
            } else {
                email = null;
            }
            // 0x3810 joins modelList (0x10) and selectedModel (0x800) for typeSpinner.
            if ((flags & 0x3810L) != 0) {
                LiveData<List<QcpDataObject>> liveData = feedbackViewModel != null ?
                        feedbackViewModel.getModelListLive() : null;
                MutableLiveData<QcpDataObject> typeData = feedbackViewModel != null ?
                        feedbackViewModel.getSelectedModel() : null;
                // modelList and selectedModel share one branch, so either change refreshes
                // typeSpinner's options and selection together.
                updateLiveDataRegistration(4, liveData);
                updateLiveDataRegistration(11, typeData);
                modelList = liveData != null ? liveData.getValue() : null;
                typeObject = typeData != null ? typeData.getValue() : null;
            } else {
                modelList = null;
                typeObject = null;
            }
            // 0x3220 joins countryList (0x20) and selectedCountry (0x200) for categorySpinner.
            if ((flags & 0x3220L) != 0) {
                LiveData<List<QcpDataObject>> liveData = feedbackViewModel != null ?
                        feedbackViewModel.getCountryListLive() : null;
                MutableLiveData<QcpDataObject> categoryData = feedbackViewModel != null ?
                        feedbackViewModel.getSelectedCountry() : null;
                // Slots 5 and 9 are registered together so that categorySpinner always receives
                // matching options and selection.
                updateLiveDataRegistration(5, liveData);
                updateLiveDataRegistration(9, categoryData);
                countryList = liveData != null ? liveData.getValue() : null;
                categoryObject = categoryData != null ? categoryData.getValue() : null;

            } else {
                countryList = null;
                categoryObject = null;
            }
            if ((flags & 0x3040L) != 0) {
                MutableLiveData<Boolean> liveData = feedbackViewModel != null ? feedbackViewModel.getExpanded() : null;
                updateLiveDataRegistration(6, liveData);
                expanded = liveData != null ? liveData.getValue() : null;

                // safeUnbox turns a null Boolean into false, so a missing expanded value shows the
                // down arrow and hides expandLayout.
                boolean booleanBindingExpanded = safeUnbox(expanded);

                if ((flags & 0x3040L) != 0) {
                    if (booleanBindingExpanded) {
                        flags |= 0x8000L;
                        flags |= 0x20000L;
                    } else {
                        flags |= 0x4000L;
                        flags |= 0x10000L;
                    }
                }

                // The drawable is loaded with the arrow's own context on each pass in which the
                // expanded bit or the model bit is set.
                arrowDrawable = AppCompatResources.getDrawable(arrowImage.getContext(),
                        booleanBindingExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

                // expandLayout is shown only while expanded.
                arrowVisibility = booleanBindingExpanded ? View.VISIBLE : View.GONE;

            } else {
                arrowVisibility = View.VISIBLE;
            }

            // description is fed to messageInput, and messageInputListener writes its edits back.
            if ((flags & 0x3080L) != 0) {
                MutableLiveData<String> liveData = feedbackViewModel != null ? feedbackViewModel.getDescription() : null;
                updateLiveDataRegistration(7, liveData);

                if (liveData != null) {
                    description = liveData.getValue();
                } else {
                    description = null;
                }
            } else {
                description = null;
            }
            // appVersion is read only when its own bit, the model bit or the full-invalidate bit
            // is set.
            if ((flags & 0x3100L) != 0) {
                LiveData<String> liveData = feedbackViewModel != null ? feedbackViewModel.getAppVersion() : null;
                updateLiveDataRegistration(8, liveData);

                if (liveData != null) {
                    appVersion = liveData.getValue();
                } else {
                    appVersion = null;
                }
            } else {
                appVersion = null;
            }
        } else {
            // Reached only when no bit 0 to 13 is set. The nulls satisfy definite assignment, and
            // no setter below runs in that case.
            email = null;
            description = null;
            helpText = null;
            appVersion = null;
            timeZoneList = null;
            categoryObject = null;
            deviceInfo = null;
            typeObject = null;
            countryList = null;
            priorityObject = null;
            modelList = null;
            deviceOs = null;
        }
        if ((flags & 0x3100L) != 0) {
            // appVersionLabel shows the appVersion value, with the same mask as its read.
            TextViewBindingAdapter.setText(this.appVersionLabel, appVersion);
        }
        if ((flags & 0x3002L) != 0) {
            // contactLabel shows the deviceInfo value.
            TextViewBindingAdapter.setText(this.contactLabel, deviceInfo);
        }
        if ((flags & 0x3001L) != 0) {
            // sendButton's text is set from the deviceOs value.
            TextViewBindingAdapter.setText(this.sendButton, deviceOs);
        }
        if ((flags & 0x3008L) != 0) {
            // The text is written back after each edit round trip. TextViewBindingAdapter.setText
            // returns early when the text is unchanged, which keeps the watcher and the LiveData
            // from looping.
            TextViewBindingAdapter.setText(this.subjectInput, email);
        }
        // Listeners are attached only on a full invalidate, so they are installed once rather than
        // on every value change.
        if ((flags & 0x2000L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.subjectInput, null, null, null, subjectInputListener);
            TextViewBindingAdapter.setTextWatcher(this.messageInput, null, null, null, messageInputListener);
            this.headerLayout.setOnClickListener(clickCallback);
        }
        if ((flags & 0x3080L) != 0) {
            TextViewBindingAdapter.setText(this.messageInput, description);
        }
        if ((flags & 0x3040L) != 0) {
            // The drawable and the visibility share the 0x3040 mask with their computation, so
            // they are never applied from a stale branch.
            ImageViewBindingAdapter.setImageDrawable(this.arrowImage, arrowDrawable);
            this.expandLayout.setVisibility(arrowVisibility);
        }
        if ((flags & 0x3220L) != 0) {
            // categorySpinner gets its options from countryList and its selection from
            // selectedCountry.
            QcpSpinnerBindingAdapter.bindSpinner(this.categorySpinner, countryList, categoryObject, categorySpinnerListener);
        }
        if ((flags & 0x3810L) != 0) {
            // typeSpinner gets its options from modelList and its selection from selectedModel.
            QcpSpinnerBindingAdapter.bindSpinner(this.typeSpinner, modelList, typeObject, typeSpinnerListener);
        }
        if ((flags & 0x3404L) != 0) {
            // prioritySpinner gets its options from timeZoneList and its selection from
            // selectedTimeZone.
            QcpSpinnerBindingAdapter.bindSpinner(this.prioritySpinner, timeZoneList, priorityObject, prioritySpinnerListener);
        }
        if ((flags & 0x3400L) != 0) {
            // Written only when selectedTimeZone or the model changed, so helpLabel keeps its text
            // when just timeZoneList updates.
            TextViewBindingAdapter.setText(this.helpLabel, helpText);
        }
    }

    /**
     * Runs for clicks on headerLayout. With no model set, the click does nothing; otherwise it
     * flips expanded, whose change rebinds the arrow and expandLayout.
     */
    @Override
    public final void onCallbackClick(int index, android.view.View view) {
        // localize variables for thread safety
        FeedbackViewModel feedbackViewModel = mViewModel;
        boolean mViewModelToggleJavaLangObjectNull = false;

        mViewModelToggleJavaLangObjectNull = (feedbackViewModel) != (null);
        if (mViewModelToggleJavaLangObjectNull) {
            feedbackViewModel.toggleExpanded();
        }
    }
}
