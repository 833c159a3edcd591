/*
 * Maps this package's Android layout resources to their data-binding classes, and maps view tags
 * back to layout resource ids. A static SparseIntArray turns each R.layout id into a private index
 * from 1 to 26. The single-view getDataBinder switches on that index and checks the root view's
 * tag against the one string it expects before it builds the matching binding with the given
 * component. getLayoutId goes the other way, from a tag string to an R.layout id, through a map
 * that is built on first use, and convertBrIdToString reads a small table of binding-variable
 * names. collectDependencies names one further mapper, from the library's base adapters, for the
 * caller to use alongside this one.
 */
package com.solrania.snapshot;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.databinding.ActivityHomeBindingImpl;
import com.solrania.snapshot.databinding.ActivityPrivacyPolicyBindingImpl;
import com.solrania.snapshot.databinding.ActivityProfileBindingImpl;
import com.solrania.snapshot.databinding.AppsFragmentBindingImpl;
import com.solrania.snapshot.databinding.BottomSheetProofDetailBindingImpl;
import com.solrania.snapshot.databinding.BottomSheetTaskDetailBindingImpl;
import com.solrania.snapshot.databinding.FeedbackFragmentBindingImpl;
import com.solrania.snapshot.databinding.FormProofFragmentBindingImpl;
import com.solrania.snapshot.databinding.FragmentChangePasswordBindingImpl;
import com.solrania.snapshot.databinding.FragmentDashboardBindingImpl;
import com.solrania.snapshot.databinding.FragmentForgotPasswordBindingImpl;
import com.solrania.snapshot.databinding.FragmentLoginBindingImpl;
import com.solrania.snapshot.databinding.FragmentReportBindingImpl;
import com.solrania.snapshot.databinding.FragmentTaskBindingImpl;
import com.solrania.snapshot.databinding.FragmentUserProfileBindingImpl;
import com.solrania.snapshot.databinding.LayoutEntitiesDownloadBindingImpl;
import com.solrania.snapshot.databinding.LayoutResetPasswordBindingImpl;
import com.solrania.snapshot.databinding.NavHeaderHomeBindingImpl;
import com.solrania.snapshot.databinding.ProofListItemBindingImpl;
import com.solrania.snapshot.databinding.RescheduleDetailFragmentBindingImpl;
import com.solrania.snapshot.databinding.TaskDetailFragmentBindingImpl;
import com.solrania.snapshot.databinding.TemplateBottomActionBindingImpl;
import com.solrania.snapshot.databinding.TemplateBottomsheetActionBindingImpl;
import com.solrania.snapshot.databinding.TemplateMoreActionBindingImpl;
import com.solrania.snapshot.databinding.ToolbarBindingImpl;
import com.solrania.snapshot.databinding.ViewTaskFilterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no instance state: every lookup table is static and filled once during class
 * initialization, so any number of instances share the same data.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The private indexes start at 1, not 0, because SparseIntArray.get returns 0 for a missing key,
   * and getDataBinder reads 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYHOME = 1;

  private static final int LAYOUT_ACTIVITYPRIVACYPOLICY = 2;

  private static final int LAYOUT_ACTIVITYPROFILE = 3;

  private static final int LAYOUT_APPSFRAGMENT = 4;

  private static final int LAYOUT_BOTTOMSHEETPROOFDETAIL = 5;

  private static final int LAYOUT_BOTTOMSHEETTASKDETAIL = 6;

  private static final int LAYOUT_FEEDBACKFRAGMENT = 7;

  private static final int LAYOUT_FORMPROOFFRAGMENT = 8;

  private static final int LAYOUT_FRAGMENTCHANGEPASSWORD = 9;

  private static final int LAYOUT_FRAGMENTDASHBOARD = 10;

  private static final int LAYOUT_FRAGMENTFORGOTPASSWORD = 11;

  private static final int LAYOUT_FRAGMENTLOGIN = 12;

  private static final int LAYOUT_FRAGMENTREPORT = 13;

  private static final int LAYOUT_FRAGMENTTASK = 14;

  private static final int LAYOUT_FRAGMENTUSERPROFILE = 15;

  private static final int LAYOUT_LAYOUTENTITIESDOWNLOAD = 16;

  private static final int LAYOUT_LAYOUTRESETPASSWORD = 17;

  private static final int LAYOUT_NAVHEADERHOME = 18;

  private static final int LAYOUT_PROOFLISTITEM = 19;

  private static final int LAYOUT_RESCHEDULEDETAILFRAGMENT = 20;

  private static final int LAYOUT_TASKDETAILFRAGMENT = 21;

  private static final int LAYOUT_TEMPLATEBOTTOMACTION = 22;

  private static final int LAYOUT_TEMPLATEBOTTOMSHEETACTION = 23;

  private static final int LAYOUT_TEMPLATEMOREACTION = 24;

  private static final int LAYOUT_TOOLBAR = 25;

  private static final int LAYOUT_VIEWTASKFILTER = 26;

  /**
   * Its capacity of 26 matches the 26 put calls below, one for each private index constant.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(26);

  static {
    // Each R.layout id has exactly one index, and each index has exactly one case in
    // getDataBinder. A new layout needs a constant, a put here, a switch case and a tag entry in
    // InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_privacy_policy, LAYOUT_ACTIVITYPRIVACYPOLICY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.apps_fragment, LAYOUT_APPSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_proof_detail, LAYOUT_BOTTOMSHEETPROOFDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_task_detail, LAYOUT_BOTTOMSHEETTASKDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.feedback_fragment, LAYOUT_FEEDBACKFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.form_proof_fragment, LAYOUT_FORMPROOFFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_change_password, LAYOUT_FRAGMENTCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dashboard, LAYOUT_FRAGMENTDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_forgot_password, LAYOUT_FRAGMENTFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_report, LAYOUT_FRAGMENTREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task, LAYOUT_FRAGMENTTASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_profile, LAYOUT_FRAGMENTUSERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_entities_download, LAYOUT_LAYOUTENTITIESDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_reset_password, LAYOUT_LAYOUTRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nav_header_home, LAYOUT_NAVHEADERHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.proof_list_item, LAYOUT_PROOFLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reschedule_detail_fragment, LAYOUT_RESCHEDULEDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_detail_fragment, LAYOUT_TASKDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.template_bottom_action, LAYOUT_TEMPLATEBOTTOMACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.template_bottomsheet_action, LAYOUT_TEMPLATEBOTTOMSHEETACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.template_more_action, LAYOUT_TEMPLATEMOREACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_task_filter, LAYOUT_VIEWTASKFILTER);
  }

  /**
   * Builds the binding for a layout whose root is a single view. The view must carry the tag
   * written for that layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Worked example: R.layout.fragment_login gives 12 (LAYOUT_FRAGMENTLOGIN). That case accepts
    // only the tag "layout/fragment_login_0" and returns a new FragmentLoginBindingImpl.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the id is not in the table, and the method skips to the final return
    // null without reading the view at all.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views from other layouts
      // can be passed in even when they have no tag.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root has no tag fails at once with an unchecked exception instead
        // of returning null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with equals on the constant string, so a null-safe, exact,
      // case-sensitive match is required, and a tag of another type (not a String) never matches.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYHOME: {
          if("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          // A known layout with a tag that does not match is an error, not a null result. The
          // message names the layout and shows the tag that was received.
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRIVACYPOLICY: {
          if("layout/activity_privacy_policy_0".equals(tag)) {
            return new ActivityPrivacyPolicyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_privacy_policy is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILE: {
          if("layout/activity_profile_0".equals(tag)) {
            return new ActivityProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_APPSFRAGMENT: {
          if("layout/apps_fragment_0".equals(tag)) {
            return new AppsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for apps_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETPROOFDETAIL: {
          if("layout/bottom_sheet_proof_detail_0".equals(tag)) {
            return new BottomSheetProofDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_proof_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETTASKDETAIL: {
          if("layout/bottom_sheet_task_detail_0".equals(tag)) {
            return new BottomSheetTaskDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_task_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FEEDBACKFRAGMENT: {
          if("layout/feedback_fragment_0".equals(tag)) {
            return new FeedbackFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for feedback_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FORMPROOFFRAGMENT: {
          if("layout/form_proof_fragment_0".equals(tag)) {
            return new FormProofFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for form_proof_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHANGEPASSWORD: {
          if("layout/fragment_change_password_0".equals(tag)) {
            return new FragmentChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDASHBOARD: {
          if("layout/fragment_dashboard_0".equals(tag)) {
            return new FragmentDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORGOTPASSWORD: {
          if("layout/fragment_forgot_password_0".equals(tag)) {
            return new FragmentForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPORT: {
          if("layout/fragment_report_0".equals(tag)) {
            return new FragmentReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASK: {
          if("layout/fragment_task_0".equals(tag)) {
            return new FragmentTaskBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERPROFILE: {
          if("layout/fragment_user_profile_0".equals(tag)) {
            return new FragmentUserProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTENTITIESDOWNLOAD: {
          if("layout/layout_entities_download_0".equals(tag)) {
            return new LayoutEntitiesDownloadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_entities_download is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRESETPASSWORD: {
          if("layout/layout_reset_password_0".equals(tag)) {
            return new LayoutResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVHEADERHOME: {
          if("layout/nav_header_home_0".equals(tag)) {
            return new NavHeaderHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nav_header_home is invalid. Received: " + tag);
        }
        case  LAYOUT_PROOFLISTITEM: {
          if("layout/proof_list_item_0".equals(tag)) {
            return new ProofListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for proof_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RESCHEDULEDETAILFRAGMENT: {
          if("layout/reschedule_detail_fragment_0".equals(tag)) {
            return new RescheduleDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reschedule_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TASKDETAILFRAGMENT: {
          if("layout/task_detail_fragment_0".equals(tag)) {
            return new TaskDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for task_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLATEBOTTOMACTION: {
          if("layout/template_bottom_action_0".equals(tag)) {
            return new TemplateBottomActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for template_bottom_action is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLATEBOTTOMSHEETACTION: {
          if("layout/template_bottomsheet_action_0".equals(tag)) {
            return new TemplateBottomsheetActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for template_bottomsheet_action is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLATEMOREACTION: {
          if("layout/template_more_action_0".equals(tag)) {
            return new TemplateMoreActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for template_more_action is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBAR: {
          if("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTASKFILTER: {
          if("layout/view_task_filter_0".equals(tag)) {
            return new ViewTaskFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_task_filter is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every switch
    // case either returns or throws.
    return null;
  }

  /**
   * The overload for layouts whose root is several views: the tag is read from the first view in
   * the array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is checked for a tag; the other array elements are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to the R.layout id, as held in
   * InnerLayoutIdLookup.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching InnerLayoutIdLookup, so that class is not initialized
    // on this path.
    if (tag == null) {
      return 0;
    }
    // The first read of InnerLayoutIdLookup.sKeys triggers that nested class's static initializer.
    // Its map is therefore built on the first non-null call, not when this outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag gives 0, the same result as a null tag. Otherwise the Integer is unboxed to
    // the R.layout id, for example "layout/toolbar_0" gives R.layout.toolbar.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name of a binding-variable id in InnerBrLookup. SparseArray.get returns null for
   * an absent key, so every id except 0 returns null here.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Gives the caller one extra mapper to consult beside this one. A new list is built on each
   * call, so callers may change it without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Written with its fully qualified name because that library class has the same simple name as
    // this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its table is created only when convertBrIdToString first reads it, following the
   * Java rule that a nested class is initialized on first use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is the only entry, with the name "_all".
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-layout map, built only on the first lookup through getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys must be exactly the tag strings that getDataBinder accepts, so that getLayoutId and
     * getDataBinder agree on every layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(26);

    static {
      // Each value is the R.layout id itself, not the private index used by
      // INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_privacy_policy_0", R.layout.activity_privacy_policy);
      sKeys.put("layout/activity_profile_0", R.layout.activity_profile);
      sKeys.put("layout/apps_fragment_0", R.layout.apps_fragment);
      sKeys.put("layout/bottom_sheet_proof_detail_0", R.layout.bottom_sheet_proof_detail);
      sKeys.put("layout/bottom_sheet_task_detail_0", R.layout.bottom_sheet_task_detail);
      sKeys.put("layout/feedback_fragment_0", R.layout.feedback_fragment);
      sKeys.put("layout/form_proof_fragment_0", R.layout.form_proof_fragment);
      sKeys.put("layout/fragment_change_password_0", R.layout.fragment_change_password);
      sKeys.put("layout/fragment_dashboard_0", R.layout.fragment_dashboard);
      sKeys.put("layout/fragment_forgot_password_0", R.layout.fragment_forgot_password);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_report_0", R.layout.fragment_report);
      sKeys.put("layout/fragment_task_0", R.layout.fragment_task);
      sKeys.put("layout/fragment_user_profile_0", R.layout.fragment_user_profile);
      sKeys.put("layout/layout_entities_download_0", R.layout.layout_entities_download);
      sKeys.put("layout/layout_reset_password_0", R.layout.layout_reset_password);
      sKeys.put("layout/nav_header_home_0", R.layout.nav_header_home);
      sKeys.put("layout/proof_list_item_0", R.layout.proof_list_item);
      sKeys.put("layout/reschedule_detail_fragment_0", R.layout.reschedule_detail_fragment);
      sKeys.put("layout/task_detail_fragment_0", R.layout.task_detail_fragment);
      sKeys.put("layout/template_bottom_action_0", R.layout.template_bottom_action);
      sKeys.put("layout/template_bottomsheet_action_0", R.layout.template_bottomsheet_action);
      sKeys.put("layout/template_more_action_0", R.layout.template_more_action);
      sKeys.put("layout/toolbar_0", R.layout.toolbar);
      sKeys.put("layout/view_task_filter_0", R.layout.view_task_filter);
    }
  }
}
