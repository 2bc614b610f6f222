/*
 * Maps Android layout resource ids to generated data-binding classes so the data binding library
 * can build a binding object for an inflated view. A static table turns each R.layout id into a
 * small local constant. getDataBinder switches on that constant, and the root view's tag then
 * picks the concrete binding class, with a separate tag for a landscape resource where one exists.
 * Layout ids missing from the table yield null, so other mappers, such as the one returned by
 * collectDependencies, can be asked instead. The only state is the static lookup table, filled
 * once at class load and only read afterwards.
 */
package com.zendavel.koimeeter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.FragmentQrcodeScannerLandBinding;
import app.binding.LayoutMyKoicodeBinding;
import app.binding.AdvancedSettingsBinding;
import app.binding.ControlPanelBinding;
import app.binding.ContactEditBinding;
import app.binding.KeypadBinding;
import app.binding.FragmentSystemSettingFeedbackBinding;
import app.binding.EnterKoicodeActivityBinding;
import app.binding.NavHeaderBinding;
import app.binding.ContactDetailBinding;
import app.binding.ItemDeviceBinding;
import app.binding.MainAppBarBinding;
import app.binding.BottomMenuItemBindingImpl;
import app.binding.HistoryEditFragmentBindingImpl;
import app.binding.QRCodeDialogBindingImpl;
import app.binding.HistoryItemBindingImpl;
import app.binding.DialingBindingImpl;
import app.binding.DialogTestingResultBindingImpl;
import app.binding.CallHistoryEditItemBindingImpl;
import app.binding.DialingFragmentBinding;
import app.binding.SearchDeviceItemBinding;
import app.binding.ItemContactsBindingImpl;
import app.binding.UserProfileBinding;
import app.binding.ContactsSelectBinding;
import app.binding.ContactItemBinding;
import app.binding.CallActionBinding;
import app.binding.ContactItemBindingImpl;
import app.binding.OutgoingCallBindingImpl;
import app.binding.ContactsBindingImpl;
import app.binding.ContactItemBindingImpl2;
import app.binding.DialingFragmentBindingImpl;
import app.binding.FragmentContactsEditBindingImpl;
import app.binding.ItemTestingNoticeBindingImpl;
import app.binding.FragmentQrcodeScannerBindingImpl;
import app.binding.FragmentContactsSearchBinding2;
import app.binding.VideoCallFragmentBinding;
import app.binding.FragmentInviteBinding;
import app.binding.ActivityMainBinding;
import app.binding.BottomMenuBinding;

import databinding.FragmentCreateKoiCodeBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold no fields of their own, so every instance behaves the same. All lookups go
 * through the static INTERNAL_LAYOUT_ID_LOOKUP table.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as "not one of these layouts". Each constant must stay unique and
   * positive and must match exactly one put in the static block below.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_DIALOGBOTTOMMENU = 2;

  private static final int LAYOUT_DIALOGINVITE = 3;

  private static final int LAYOUT_DIALOGQRCODE = 4;

  private static final int LAYOUT_DIALOGTESTINGRESULT = 5;

  private static final int LAYOUT_DIALOGUSERINFO = 6;

  private static final int LAYOUT_FRAGMENTACCOUNTSETTING = 7;

  private static final int LAYOUT_FRAGMENTCONNECTIVITYTEST = 8;

  private static final int LAYOUT_FRAGMENTCONTACTS = 9;

  private static final int LAYOUT_FRAGMENTCONTACTSEDIT = 10;

  private static final int LAYOUT_FRAGMENTCONTACTSSEARCH = 11;

  private static final int LAYOUT_FRAGMENTCREATEKOICODE = 12;

  private static final int LAYOUT_FRAGMENTCUSTOMIZENAME = 13;

  private static final int LAYOUT_FRAGMENTDIALPAD = 14;

  private static final int LAYOUT_FRAGMENTENTERKOICODE = 15;

  private static final int LAYOUT_FRAGMENTHISTORY = 16;

  private static final int LAYOUT_FRAGMENTHISTORYEDIT = 17;

  private static final int LAYOUT_FRAGMENTINCOMINGCALL = 18;

  private static final int LAYOUT_FRAGMENTINCOMINGMEETING = 19;

  private static final int LAYOUT_FRAGMENTLISTKOICODE = 20;

  private static final int LAYOUT_FRAGMENTOUTGOINGCALL = 21;

  private static final int LAYOUT_FRAGMENTOUTGOINGMEETING = 22;

  private static final int LAYOUT_FRAGMENTQRCODESCANNER = 23;

  private static final int LAYOUT_FRAGMENTSYSTEMADVANCEDSETTING = 24;

  private static final int LAYOUT_FRAGMENTSYSTEMSETTINGFEEDBACK = 25;

  private static final int LAYOUT_FRAGMENTVIDEOCALL = 26;

  private static final int LAYOUT_ITEMACCOUNT = 27;

  private static final int LAYOUT_ITEMBOTTOMMENU = 28;

  private static final int LAYOUT_ITEMCALLHISTORY = 29;

  private static final int LAYOUT_ITEMCALLHISTORYEDIT = 30;

  private static final int LAYOUT_ITEMCONTACTS = 31;

  private static final int LAYOUT_ITEMCONTACTSEDIT = 32;

  private static final int LAYOUT_ITEMCONTACTSSEARCH = 33;

  private static final int LAYOUT_ITEMINVITE = 34;

  private static final int LAYOUT_ITEMTESTINGNOTICE = 35;

  private static final int LAYOUT_LAYOUTMYKOICODE = 36;

  private static final int LAYOUT_NUMPAD = 37;

  /**
   * This is the highest local id. It equals the number of mapped layouts, 38, which is also the
   * initial capacity given to the lookup table, so filling it needs no growth.
   */
  private static final int LAYOUT_SIDENAVHEADER = 38;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants above. The table is
   * written only in the static initializer and is only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

  static {
    // Adding a layout needs three matching changes: a new LAYOUT_ constant, a put here, and a case
    // in getDataBinder. A put with no matching case still passes the tag-null check, then falls
    // out of the switch and returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_bottom_menu, LAYOUT_DIALOGBOTTOMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_invite, LAYOUT_DIALOGINVITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_qrcode, LAYOUT_DIALOGQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_testing_result, LAYOUT_DIALOGTESTINGRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_user_info, LAYOUT_DIALOGUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_setting, LAYOUT_FRAGMENTACCOUNTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connectivity_test, LAYOUT_FRAGMENTCONNECTIVITYTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contacts, LAYOUT_FRAGMENTCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contacts_edit, LAYOUT_FRAGMENTCONTACTSEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contacts_search, LAYOUT_FRAGMENTCONTACTSSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_koicode, LAYOUT_FRAGMENTCREATEKOICODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_customize_name, LAYOUT_FRAGMENTCUSTOMIZENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialpad, LAYOUT_FRAGMENTDIALPAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_enter_koicode, LAYOUT_FRAGMENTENTERKOICODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history_edit, LAYOUT_FRAGMENTHISTORYEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_incoming_call, LAYOUT_FRAGMENTINCOMINGCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_incoming_meeting, LAYOUT_FRAGMENTINCOMINGMEETING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_list_koicode, LAYOUT_FRAGMENTLISTKOICODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_outgoing_call, LAYOUT_FRAGMENTOUTGOINGCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_outgoing_meeting, LAYOUT_FRAGMENTOUTGOINGMEETING);
    // One entry covers both the portrait and the landscape file of fragment_qrcode_scanner,
    // because resource qualifiers share a single R.layout id. The tag tells the two apart later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_qrcode_scanner, LAYOUT_FRAGMENTQRCODESCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_system_advanced_setting, LAYOUT_FRAGMENTSYSTEMADVANCEDSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_system_setting_feedback, LAYOUT_FRAGMENTSYSTEMSETTINGFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_call, LAYOUT_FRAGMENTVIDEOCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_account, LAYOUT_ITEMACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bottom_menu, LAYOUT_ITEMBOTTOMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_call_history, LAYOUT_ITEMCALLHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_call_history_edit, LAYOUT_ITEMCALLHISTORYEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contacts, LAYOUT_ITEMCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contacts_edit, LAYOUT_ITEMCONTACTSEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contacts_search, LAYOUT_ITEMCONTACTSSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_invite, LAYOUT_ITEMINVITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_testing_notice, LAYOUT_ITEMTESTINGNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_my_koicode, LAYOUT_LAYOUTMYKOICODE);
    // Like fragment_qrcode_scanner, numpad has portrait and landscape variants under this single
    // id, and the switch separates them by tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.numpad, LAYOUT_NUMPAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.side_nav_header, LAYOUT_SIDENAVHEADER);
  }

  /**
   * Returns a new one-element list each call, holding the base adapters mapper from the data
   * binding library. This lets the library consult that mapper for ids this class does not know.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolution has two stages: the resource id selects the case, then the exact tag string on the
   * root view selects the class. For example, R.layout.numpad gives local id 37. A tag of
   * "layout-land/numpad_0" returns a KeypadBinding, "layout/numpad_0" returns a
   * ControlPanelBinding, and any other non-null tag throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id absent from the table comes back as 0. That skips everything below, so the method
    // returns null without touching the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for layouts this class maps, so views from layouts handled by other
      // mappers never need to carry one here.
      final Object tag = view.getTag();
      // A null tag on a mapped layout fails at once with a plain RuntimeException, before any case
      // runs. Mismatched non-null tags instead reach the IllegalArgumentException inside each
      // case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on a string literal, so a tag that is not a String, or a String
      // with any other prefix or suffix, never matches and falls to that case's throw. The tag
      // format is the resource folder, a slash, the layout name and "_0".
      switch(localizedLayoutId) {
        // Only these cases decide which class a layout gets, and the class names need not echo the
        // layout names. For example, dialog_user_info yields a SearchDeviceItemBinding, so change
        // the case for the layout name rather than searching by class name.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          // The message includes the received tag so a failure shows which resource variant the
          // view actually came from.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMMENU: {
          if ("layout/dialog_bottom_menu_0".equals(tag)) {
            return new BottomMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINVITE: {
          if ("layout/dialog_invite_0".equals(tag)) {
            return new FragmentInviteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_invite is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGQRCODE: {
          if ("layout/dialog_qrcode_0".equals(tag)) {
            return new QRCodeDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_qrcode is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTESTINGRESULT: {
          if ("layout/dialog_testing_result_0".equals(tag)) {
            return new DialogTestingResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_testing_result is invalid. Received: " + tag);
        }
        // A maintainer looking for the binding of dialog_user_info must follow this case, since
        // the returned class name names a different layout.
        case  LAYOUT_DIALOGUSERINFO: {
          if ("layout/dialog_user_info_0".equals(tag)) {
            return new SearchDeviceItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_user_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTSETTING: {
          if ("layout/fragment_account_setting_0".equals(tag)) {
            return new UserProfileBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONNECTIVITYTEST: {
          if ("layout/fragment_connectivity_test_0".equals(tag)) {
            return new CallActionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connectivity_test is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTS: {
          if ("layout/fragment_contacts_0".equals(tag)) {
            return new ContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTSEDIT: {
          if ("layout/fragment_contacts_edit_0".equals(tag)) {
            return new FragmentContactsEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTSSEARCH: {
          if ("layout/fragment_contacts_search_0".equals(tag)) {
            return new FragmentContactsSearchBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts_search is invalid. Received: " + tag);
        }
        // This case returns a class imported from the databinding package, while every other case
        // returns one from app.binding. Moving either class means updating its import above.
        case  LAYOUT_FRAGMENTCREATEKOICODE: {
          if ("layout/fragment_create_koicode_0".equals(tag)) {
            return new FragmentCreateKoiCodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_koicode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCUSTOMIZENAME: {
          if ("layout/fragment_customize_name_0".equals(tag)) {
            return new ContactEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_customize_name is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIALPAD: {
          if ("layout/fragment_dialpad_0".equals(tag)) {
            return new EnterKoicodeActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialpad is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTENTERKOICODE: {
          if ("layout/fragment_enter_koicode_0".equals(tag)) {
            return new ContactDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_enter_koicode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY: {
          if ("layout/fragment_history_0".equals(tag)) {
            return new MainAppBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORYEDIT: {
          if ("layout/fragment_history_edit_0".equals(tag)) {
            return new HistoryEditFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINCOMINGCALL: {
          if ("layout/fragment_incoming_call_0".equals(tag)) {
            return new DialingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incoming_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINCOMINGMEETING: {
          if ("layout/fragment_incoming_meeting_0".equals(tag)) {
            return new DialingFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incoming_meeting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLISTKOICODE: {
          if ("layout/fragment_list_koicode_0".equals(tag)) {
            return new ContactsSelectBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_list_koicode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOUTGOINGCALL: {
          if ("layout/fragment_outgoing_call_0".equals(tag)) {
            return new OutgoingCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_outgoing_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOUTGOINGMEETING: {
          if ("layout/fragment_outgoing_meeting_0".equals(tag)) {
            return new DialingFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_outgoing_meeting is invalid. Received: " + tag);
        }
        // This case is one of two that accept more than one tag. Either tag builds a different
        // class for the same resource id.
        case  LAYOUT_FRAGMENTQRCODESCANNER: {
          // Checking the landscape tag first has no effect on the result. Both checks use exact
          // equality, so at most one can match.
          if ("layout-land/fragment_qrcode_scanner_0".equals(tag)) {
            return new FragmentQrcodeScannerLandBinding(component, view);
          }
          // The portrait tag builds FragmentQrcodeScannerBindingImpl. A tag from any other
          // qualifier folder, such as one not listed here, throws below.
          if ("layout/fragment_qrcode_scanner_0".equals(tag)) {
            return new FragmentQrcodeScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_qrcode_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMADVANCEDSETTING: {
          if ("layout/fragment_system_advanced_setting_0".equals(tag)) {
            return new AdvancedSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_advanced_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMSETTINGFEEDBACK: {
          if ("layout/fragment_system_setting_feedback_0".equals(tag)) {
            return new FragmentSystemSettingFeedbackBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_setting_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOCALL: {
          if ("layout/fragment_video_call_0".equals(tag)) {
            return new VideoCallFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_call is invalid. Received: " + tag);
        }
        // item_account maps to ItemDeviceBinding. Callers inflating item_account get that type
        // back and must cast to it.
        case  LAYOUT_ITEMACCOUNT: {
          if ("layout/item_account_0".equals(tag)) {
            return new ItemDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBOTTOMMENU: {
          if ("layout/item_bottom_menu_0".equals(tag)) {
            return new BottomMenuItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bottom_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCALLHISTORY: {
          if ("layout/item_call_history_0".equals(tag)) {
            return new HistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_call_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCALLHISTORYEDIT: {
          if ("layout/item_call_history_edit_0".equals(tag)) {
            return new CallHistoryEditItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_call_history_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONTACTS: {
          if ("layout/item_contacts_0".equals(tag)) {
            return new ItemContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONTACTSEDIT: {
          if ("layout/item_contacts_edit_0".equals(tag)) {
            return new ContactItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_contacts_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONTACTSSEARCH: {
          if ("layout/item_contacts_search_0".equals(tag)) {
            return new ContactItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_contacts_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINVITE: {
          if ("layout/item_invite_0".equals(tag)) {
            return new ContactItemBindingImpl2(component, view);
          }
          throw new IllegalArgumentException("The tag for item_invite is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTESTINGNOTICE: {
          if ("layout/item_testing_notice_0".equals(tag)) {
            return new ItemTestingNoticeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_testing_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMYKOICODE: {
          if ("layout/layout_my_koicode_0".equals(tag)) {
            return new LayoutMyKoicodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_my_koicode is invalid. Received: " + tag);
        }
        // Here the portrait tag is tested before the landscape one, the reverse of the
        // fragment_qrcode_scanner case. With exact matching, the order still does not change the
        // outcome.
        case  LAYOUT_NUMPAD: {
          if ("layout/numpad_0".equals(tag)) {
            return new ControlPanelBinding(component, view);
          }
          // The landscape numpad builds a KeypadBinding, a different type from the portrait
          // ControlPanelBinding. Code that casts the result must handle whichever variant was
          // inflated.
          if ("layout-land/numpad_0".equals(tag)) {
            return new KeypadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for numpad is invalid. Received: " + tag);
        }
        // This is the last mapped layout, local id 38. A new layout goes after it with id 39, and
        // the lookup capacity above should grow with it.
        case  LAYOUT_SIDENAVHEADER: {
          if ("layout/side_nav_header_0".equals(tag)) {
            return new NavHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for side_nav_header is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when the layout id is not in the table, or is in the table but has no
    // case. A mapped id with a wrong tag never gets here, because every case either returns or
    // throws.
    return null;
  }

  /**
   * This overload receives several root views for one layout. It applies the same table and the
   * same null-tag rule as the single-view method, but checks only the first view's tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or zero-length array returns null before the lookup, so views[0] below is never read
    // out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // As in the single-view method, an unmapped id gives 0 and skips the tag check entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked. The other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here. No layout in this class produces a binding from
    // this overload, whether its tag is valid or it is unmapped.
    return null;
  }
}
