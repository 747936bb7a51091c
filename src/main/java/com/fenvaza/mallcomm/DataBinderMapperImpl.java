/*
 * Turns an Android layout resource id plus an inflated root view, or a set of root views, into the
 * matching ViewDataBinding subclass instance, and turns a view's tag string back into a layout
 * resource id. A call to getDataBinder goes through three steps. It translates the R.layout id
 * into a compact internal id from 1 to 163 using a static SparseIntArray. It then picks one of
 * four switch methods by dividing that id into blocks of fifty. Finally it checks that the view's
 * tag is the exact string expected for that layout before constructing the binding. getLayoutId
 * uses a separate, lazily built string-to-id HashMap, and collectDependencies adds the androidx
 * base-adapters mapper to the chain.
 */
package com.fenvaza.mallcomm;

import app.databinding.ItemAwardsPersonStoreHeaderRowBinding;
import app.databinding.ItemFoodCheckoutDiscountCodeBinding;
import app.databinding.ItemListEmptyViewBinding;
import app.databinding.ItemStreamRowHomeBinding;
import app.databinding.PreloginLoginActivityBinding;
import app.databinding.DialogOptionsPickerSearchableItemBinding;
import app.databinding.ItemAwardsProfileHeaderBinding;
import app.databinding.ItemFoodCheckoutGoToPayBinding;
import app.databinding.ItemListFragmentBinding;
import app.databinding.ItemStreamRowIndicatorsBinding;
import app.databinding.PreloginRegisterCentreBinding;
import app.databinding.DialogShippingAddressBinding;
import app.databinding.ItemAwardsReasonBinding;
import app.databinding.ItemFoodCheckoutPaymentCompleteBinding;
import app.databinding.ItemListPagerFragmentBinding;
import app.databinding.ItemStreamRowJobBinding;
import app.databinding.PreloginRegisterChannelsBinding;
import app.databinding.DrawerMenuItemBinding;
import app.databinding.ItemAwardsReceivedAwardRowBinding;
import app.databinding.ItemFoodCheckoutPaymentOptionBinding;
import app.databinding.ItemLocalBinding;
import app.databinding.ItemStreamRowLinkedBinding;
import app.databinding.PreloginRegisterDetailsBinding;
import app.databinding.FragmentMyProfileBinding;
import app.databinding.ItemAwardsReceivedAwardTypeHeaderBinding;
import app.databinding.ItemFoodOrderConfirmBackToMenuBinding;
import app.databinding.ItemLocalDetailsBinding;
import app.databinding.ItemStreamRowNewsBinding;
import app.databinding.PreloginRegisterGroupsBinding;
import app.databinding.FragmentMyProfileFieldsBinding;
import app.databinding.ItemAwardsReceivedAwardTypeRowBinding;
import app.databinding.ItemFoodOrderConfirmSuccessBinding;
import app.databinding.ItemMovieBinding;
import app.databinding.ItemStreamRowOfferBinding;
import app.databinding.PreloginRegisterPasswordPoliciesBinding;
import app.databinding.FragmentVisioMoveBinding;
import app.databinding.ItemAwardsReceivedPersonRowBinding;
import app.databinding.ItemFoodOrderDisputeBinding;
import app.databinding.ItemMovieTimeBinding;
import app.databinding.ItemStreamRowStandardBinding;
import app.databinding.PreloginRegisterPoliciesBinding;
import app.databinding.ItemActionButtonBinding;
import app.databinding.ItemAwardsSelectionGridBinding;
import app.databinding.ItemFoodOrderRowBinding;
import app.databinding.ItemPageFragmentBinding;
import app.databinding.ItemVerticalSpacerBinding;
import app.databinding.PreloginRegisterProfileBinding;
import app.databinding.ItemActionButtonPairBinding;
import app.databinding.ItemAwardsSmallAwardSummaryIconBinding;
import app.databinding.ItemFoodOrderStoreBinding;
import app.databinding.ItemPortfolioSwitchOptionBinding;
import app.databinding.ItemViewCarouselBinding;
import app.databinding.ProfileFieldBinding;
import app.databinding.ItemAwardsStepTitleBinding;
import app.databinding.ItemFoodOrderSummaryBinding;
import app.databinding.ItemResponseButtonBinding;
import app.databinding.ItemViewGridBinding;
import app.databinding.ProfileFieldCheckboxBinding;
import app.databinding.ItemAwardsAwardSelectionRowBinding;
import app.databinding.ItemAwardsSubmittedBinding;
import app.databinding.ItemFoodOrderSummaryItemBinding;
import app.databinding.ItemResponseButtonPairBinding;
import app.databinding.ItemViewLabelPlainBinding;
import app.databinding.ProfileFieldSelectionBinding;
import app.databinding.ItemAwardsButtonBinding;
import app.databinding.ItemAwardsSubtitleBinding;
import app.databinding.ItemFoodOrderSummaryValueBinding;
import app.databinding.ItemStreamDetailsBinding;
import app.databinding.ItemViewLabelSectionBinding;
import app.databinding.QuickShareCategoryButtonBinding;
import app.databinding.ItemAwardsButtonFooterBinding;
import app.databinding.ItemAwardsTitleBinding;
import app.databinding.ItemFoodProductAddBinding;
import app.databinding.ItemStreamDetailsDocumentBinding;
import app.databinding.ItemViewListBinding;
import app.databinding.StandardPreloginCheckEmailBinding;
import app.databinding.ItemAwardsButtonTextBinding;
import app.databinding.ItemAwardsEmptyBinding;
import app.databinding.ItemBaseFavouriteStarBinding;
import app.databinding.ItemFoodProductAddInternalBinding;
import app.databinding.ItemStreamDetailsEventBinding;
import app.databinding.ItemViewProgressBarBinding;
import app.databinding.StandardPreloginForgottenPasswordBinding;
import app.databinding.ActivityAppBinding;
import app.databinding.ItemAwardsEmptyListBinding;
import app.databinding.ItemFilterButtonBinding;
import app.databinding.ItemFoodProductAddWithViewBasketBinding;
import app.databinding.ItemStreamDetailsHotbarBinding;
import app.databinding.ItemViewSearchBinding;
import app.databinding.StandardPreloginLoginBinding;
import app.databinding.ContentStorageManagementLayoutBinding;
import app.databinding.ItemAwardsHeaderBinding;
import app.databinding.ItemFilterHeaderBinding;
import app.databinding.ItemFoodProductAddonBinding;
import app.databinding.ItemStreamDetailsImageBinding;
import app.databinding.ItemViewUnknownBinding;
import app.databinding.StandardPreloginRegisterCentreBinding;
import app.databinding.DevModeListBinding;
import app.databinding.ItemAwardsHistoryRowBinding;
import app.databinding.ItemFilterTabsBinding;
import app.databinding.ItemFoodProductAddonGroupBinding;
import app.databinding.ItemStreamDetailsImportantBannerBinding;
import app.databinding.PreloginCheckEmailActivityBinding;
import app.databinding.StandardPreloginRegisterChannelsBinding;
import app.databinding.ItemDetailBinding;
import app.databinding.LabelPairBinding;
import app.databinding.ToggleBinding;
import app.databinding.ValueBinding;
import app.databinding.TextBinding;
import app.databinding.StandardPreloginRegisterDetailsBinding;
import app.databinding.DialogAwardsAwardReceivedBinding;
import app.databinding.ItemAwardsLabelBackgroundBinding;
import app.databinding.ItemFoodBasketGoToCheckoutBinding;
import app.databinding.ItemFoodProductDimensionBinding;
import app.databinding.ItemStreamDetailsJobBinding;
import app.databinding.PreloginFieldBinding;
import app.databinding.PreloginFieldCheckboxBinding;
import app.databinding.StandardPreloginRegisterPasswordPoliciesBinding;
import app.databinding.DialogContainerBinding;
import app.databinding.ItemAwardsLabelBinding;
import app.databinding.ItemFoodBasketItemBinding;
import app.databinding.ItemFoodProductDimensionGroupBinding;
import app.databinding.ItemStreamDetailsNewsBinding;
import app.databinding.PreloginFieldPasswordBinding;
import app.databinding.StandardPreloginRegisterPoliciesBinding;
import app.databinding.DialogContainerBottomSheetBinding;
import app.databinding.ItemAwardsPersonAwardsDetailsBinding;
import app.databinding.ItemFoodBasketPriceBreakdownBinding;
import app.databinding.ItemFoodProductHeaderBinding;
import app.databinding.ItemStreamDetailsOfferBinding;
import app.databinding.PreloginFieldPasswordWrapperBinding;
import app.databinding.StandardPreloginRegisterProfileBinding;
import app.databinding.DialogDevLogBinding;
import app.databinding.ItemAwardsPersonSelectionBinding;
import app.databinding.ItemFoodBasketViewButtonBinding;
import app.databinding.ItemFoodProductRowBinding;
import app.databinding.ItemStreamDetailsTitleBinding;
import app.databinding.PreloginFieldPhoneBinding;
import app.databinding.DialogDisputeOrderBinding;
import app.databinding.ItemAwardsPersonSelectionCantFindBinding;
import app.databinding.ItemFoodBasketViewButtonInternalBinding;
import app.databinding.ItemFooterSpacerBinding;
import app.databinding.ItemStreamDetailsWebviewBinding;
import app.databinding.PreloginFieldSelectionBinding;
import app.databinding.DialogItemFeedbackBinding;
import app.databinding.ItemAwardsPersonSelectionFailureBinding;
import app.databinding.ItemFoodCategoryHeaderBinding;
import app.databinding.ItemHorizontalDividerBinding;
import app.databinding.ItemStreamRowBaseBinding;
import app.databinding.PreloginFieldSelectionWrapperBinding;
import app.databinding.DialogMessageBinding;
import app.databinding.ItemAwardsPersonSelectionNoResultsBinding;
import app.databinding.ItemFoodCategoryRowBinding;
import app.databinding.ItemImageDrawableBinding;
import app.databinding.ItemStreamRowBinding;
import app.databinding.PreloginFieldWrapperBinding;
import app.databinding.DialogMessageCancelOkBinding;
import app.databinding.ItemAwardsPersonSelectionRowBinding;
import app.databinding.ItemFoodCheckoutDeliveryOptionBinding;
import app.databinding.ItemListDetailsFragmentBinding;
import app.databinding.ItemStreamRowEventBinding;
import app.databinding.PreloginForgottenPasswordActivityBinding;
import app.databinding.DialogNotificationsPortfolioSwitchBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the androidx DataBinderMapper so the data binding runtime can ask it for bindings by
 * layout id or by tag. It holds no instance state; every lookup table is static, so all instances
 * behave identically and can be created freely. It knows the 163 layouts registered in the static
 * block below, and for any other layout its getDataBinder overloads return null instead of
 * throwing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps an R.layout resource id (key) to a dense internal id from 1 to 163 (value). Those ids
   * index the switch statements below. SparseIntArray keeps its keys sorted and uses binary
   * search, so a lookup costs about log2(163), roughly eight comparisons. Its get method returns 0
   * for a missing key, which is why internal ids start at 1 and why callers treat 0 as "not mine".
   * The initial capacity of 163 equals the number of put calls, so filling the table never grows
   * the arrays.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(163);

  static {
    // Internal ids are assigned consecutively in alphabetical order of layout name, starting at 1.
    // The internal id chosen here must match the case label in the internalGetViewDataBinding
    // methods and the block arithmetic in getDataBinder. Renumbering one entry without changing
    // its case label would build the wrong binding class, or hit the fallback null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_app, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_storage_management_layout, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dev_mode_list, 3);
    // This layout's case builds ItemDetailBinding, a class whose name differs from the layout
    // name, so the id-to-class link is only visible in the switch case for internal id 4.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_awards_award_information, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_awards_award_received, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_container, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_container_bottom_sheet, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_dev_log, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_dispute_order, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_item_feedback, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message_cancel_ok, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_notifications_portfolio_switch, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_options_picker_searchable_item, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_shipping_address, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.drawer_menu_item, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_profile, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_profile_fields, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_visio_move, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_action_button, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_action_button_pair, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_award_selection_row, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_button, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_button_footer, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_button_text, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_empty, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_empty_list, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_header, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_history_row, 29);
    // Internal id 30 is another layout whose case builds a differently named class,
    // LabelPairBinding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_information_bar, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_label, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_label_background, 32);
    // The layout name is spelled deatils here, and the tag check in case 33 and the sKeys entry
    // use that same spelling; any rename has to change all three consistently.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_awards_deatils, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_selection, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_selection_cant_find, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_selection_failure, 36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_selection_no_results, 37);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_selection_row, 38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_person_store_header_row, 39);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_profile_header, 40);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_reason, 41);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_received_award_row, 42);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_received_award_type_header, 43);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_received_award_type_row, 44);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_received_person_row, 45);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_selection_grid, 46);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_small_award_summary_icon, 47);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_step_title, 48);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_submitted, 49);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_subtitle, 50);
    // Internal id 51 is the first id of the second block, because (51 - 1) / 50 = 1, so
    // getDataBinder routes it to internalGetViewDataBinding1 rather than
    // internalGetViewDataBinding0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_awards_title, 51);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_base_favourite_star, 52);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_filter_button, 53);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_filter_header, 54);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_filter_tabs, 55);
    // Case 56 builds ToggleBinding for this layout, again a class name that does not follow the
    // layout name.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_filter_toggle, 56);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_basket_go_to_checkout, 57);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_basket_item, 58);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_basket_price_breakdown, 59);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_basket_view_button, 60);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_basket_view_button_internal, 61);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_category_header, 62);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_category_row, 63);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_checkout_delivery_option, 64);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_checkout_discount_code, 65);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_checkout_go_to_pay, 66);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_checkout_payment_complete, 67);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_checkout_payment_option, 68);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_confirm_back_to_menu, 69);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_confirm_success, 70);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_dispute, 71);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_row, 72);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_store, 73);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_summary, 74);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_summary_item, 75);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_order_summary_value, 76);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_add, 77);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_add_internal, 78);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_add_with_view_basket, 79);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_addon, 80);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_addon_group, 81);
    // Case 82 builds ValueBinding for this layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_description, 82);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_dimension, 83);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_dimension_group, 84);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_header, 85);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_food_product_row, 86);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_footer_spacer, 87);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_horizontal_divider, 88);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_drawable, 89);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_details_fragment, 90);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_empty_view, 91);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_fragment, 92);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_pager_fragment, 93);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_local, 94);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_local_details, 95);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie, 96);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_time, 97);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_page_fragment, 98);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_portfolio_switch_option, 99);
    // Internal id 100 is the last id of the second block: (100 - 1) / 50 = 1, so it is handled by
    // internalGetViewDataBinding1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_response_button, 100);
    // Internal id 101 opens the third block, since (101 - 1) / 50 = 2 sends it to
    // internalGetViewDataBinding2.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_response_button_pair, 101);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details, 102);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_document, 103);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_event, 104);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_hotbar, 105);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_image, 106);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_important_banner, 107);
    // Case 108 builds TextBinding for this layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_indicators, 108);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_job, 109);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_news, 110);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_offer, 111);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_title, 112);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_details_webview, 113);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row, 114);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_base, 115);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_event, 116);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_home, 117);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_indicators, 118);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_job, 119);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_linked, 120);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_news, 121);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_offer, 122);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stream_row_standard, 123);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vertical_spacer, 124);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_carousel, 125);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_grid, 126);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_label_plain, 127);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_label_section, 128);
    // Internal id 129 is one of six layouts whose binding constructor takes a View array; the
    // array overload of getDataBinder has a matching case for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_list, 129);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_progress_bar, 130);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_search, 131);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_unknown, 132);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_check_email_activity, 133);
    // Internal id 134 is handled in both getDataBinder overloads, like 129, 136, 139, 151 and 153.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field, 134);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_checkbox, 135);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_password, 136);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_password_wrapper, 137);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_phone, 138);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_selection, 139);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_selection_wrapper, 140);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_field_wrapper, 141);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_forgotten_password_activity, 142);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_login_activity, 143);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_centre, 144);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_channels, 145);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_details, 146);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_groups, 147);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_password_policies, 148);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_policies, 149);
    // Internal id 150 closes the third block, because (150 - 1) / 50 = 2.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prelogin_register_profile, 150);
    // Internal id 151 opens the last block, since (151 - 1) / 50 = 3 routes it to
    // internalGetViewDataBinding3. It is also a multi-root layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_field, 151);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_field_checkbox, 152);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_field_selection, 153);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_share_category_button, 154);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_check_email, 155);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_forgotten_password, 156);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_login, 157);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_centre, 158);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_channels, 159);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_details, 160);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_password_policies, 161);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_policies, 162);
    // The highest internal id, 163, matches the initial capacity given to the SparseIntArray and
    // to sKeys. The block for it is (163 - 1) / 50 = 3, so no fifth switch method is needed unless
    // a layout with id 201 or above is added.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.standard_prelogin_register_profile, 163);
  }

  /**
   * Builds the binding for internal ids 1 to 50. For each id it requires the view's tag to equal
   * one literal string, "layout/" plus the layout name plus "_0", and then returns a new binding
   * that wraps the given component and root view. A wrong tag raises IllegalArgumentException
   * naming the layout and the received tag. An id outside this range falls through to null. The
   * caller has already rejected a null tag, so the tag here is non-null.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // The switch runs on the dense internal id, not the raw resource id, so the case labels form a
    // compact run from 1 to 50.
    switch(internalId) {
      // Worked trace: if R.layout.activity_app is passed to getDataBinder, the SparseIntArray
      // gives 1 and (1 - 1) / 50 = 0 selects this method. Then, if the root view's tag is the
      // literal below, an ActivityAppBinding is returned.
      case  1: {
        // The literal is the receiver of equals, so the comparison cannot throw even for an odd
        // tag. A tag that is not a String, or is a String with different text, simply fails the
        // test and leads to the exception below.
        if ("layout/activity_app_0".equals(tag)) {
          return new ActivityAppBinding(component, view);
        }
        // The message embeds the received tag through string concatenation, which calls its
        // toString, so the failure report shows what the view actually carried.
        throw new IllegalArgumentException("The tag for activity_app is invalid. Received: " + tag);
      }
      case  2: {
        if ("layout/content_storage_management_layout_0".equals(tag)) {
          return new ContentStorageManagementLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for content_storage_management_layout is invalid. Received: " + tag);
      }
      case  3: {
        if ("layout/dev_mode_list_0".equals(tag)) {
          return new DevModeListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dev_mode_list is invalid. Received: " + tag);
      }
      // Case 4 checks the dialog_awards_award_information tag but constructs ItemDetailBinding.
      // The tag string and the class are paired only here, so changing the layout's binding class
      // means editing this case.
      case  4: {
        if ("layout/dialog_awards_award_information_0".equals(tag)) {
          // The binding class built here does not carry the layout's name; the tag check above is
          // what ties the two together.
          return new ItemDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_awards_award_information is invalid. Received: " + tag);
      }
      case  5: {
        if ("layout/dialog_awards_award_received_0".equals(tag)) {
          return new DialogAwardsAwardReceivedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_awards_award_received is invalid. Received: " + tag);
      }
      case  6: {
        if ("layout/dialog_container_0".equals(tag)) {
          return new DialogContainerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_container is invalid. Received: " + tag);
      }
      case  7: {
        if ("layout/dialog_container_bottom_sheet_0".equals(tag)) {
          return new DialogContainerBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_container_bottom_sheet is invalid. Received: " + tag);
      }
      case  8: {
        if ("layout/dialog_dev_log_0".equals(tag)) {
          return new DialogDevLogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_dev_log is invalid. Received: " + tag);
      }
      case  9: {
        if ("layout/dialog_dispute_order_0".equals(tag)) {
          return new DialogDisputeOrderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_dispute_order is invalid. Received: " + tag);
      }
      case  10: {
        if ("layout/dialog_item_feedback_0".equals(tag)) {
          return new DialogItemFeedbackBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_item_feedback is invalid. Received: " + tag);
      }
      case  11: {
        if ("layout/dialog_message_0".equals(tag)) {
          return new DialogMessageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_message is invalid. Received: " + tag);
      }
      case  12: {
        if ("layout/dialog_message_cancel_ok_0".equals(tag)) {
          return new DialogMessageCancelOkBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_message_cancel_ok is invalid. Received: " + tag);
      }
      case  13: {
        if ("layout/dialog_notifications_portfolio_switch_0".equals(tag)) {
          return new DialogNotificationsPortfolioSwitchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_notifications_portfolio_switch is invalid. Received: " + tag);
      }
      case  14: {
        if ("layout/dialog_options_picker_searchable_item_0".equals(tag)) {
          return new DialogOptionsPickerSearchableItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_options_picker_searchable_item is invalid. Received: " + tag);
      }
      case  15: {
        if ("layout/dialog_shipping_address_0".equals(tag)) {
          return new DialogShippingAddressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_shipping_address is invalid. Received: " + tag);
      }
      case  16: {
        if ("layout/drawer_menu_item_0".equals(tag)) {
          return new DrawerMenuItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for drawer_menu_item is invalid. Received: " + tag);
      }
      case  17: {
        if ("layout/fragment_my_profile_0".equals(tag)) {
          return new FragmentMyProfileBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_profile is invalid. Received: " + tag);
      }
      case  18: {
        if ("layout/fragment_my_profile_fields_0".equals(tag)) {
          return new FragmentMyProfileFieldsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_profile_fields is invalid. Received: " + tag);
      }
      case  19: {
        if ("layout/fragment_visio_move_0".equals(tag)) {
          return new FragmentVisioMoveBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_visio_move is invalid. Received: " + tag);
      }
      case  20: {
        if ("layout/item_action_button_0".equals(tag)) {
          return new ItemActionButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_action_button is invalid. Received: " + tag);
      }
      case  21: {
        if ("layout/item_action_button_pair_0".equals(tag)) {
          return new ItemActionButtonPairBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_action_button_pair is invalid. Received: " + tag);
      }
      case  22: {
        if ("layout/item_awards_award_selection_row_0".equals(tag)) {
          return new ItemAwardsAwardSelectionRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_award_selection_row is invalid. Received: " + tag);
      }
      case  23: {
        if ("layout/item_awards_button_0".equals(tag)) {
          return new ItemAwardsButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_button is invalid. Received: " + tag);
      }
      case  24: {
        if ("layout/item_awards_button_footer_0".equals(tag)) {
          return new ItemAwardsButtonFooterBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_button_footer is invalid. Received: " + tag);
      }
      case  25: {
        if ("layout/item_awards_button_text_0".equals(tag)) {
          return new ItemAwardsButtonTextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_button_text is invalid. Received: " + tag);
      }
      case  26: {
        if ("layout/item_awards_empty_0".equals(tag)) {
          return new ItemAwardsEmptyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_empty is invalid. Received: " + tag);
      }
      case  27: {
        if ("layout/item_awards_empty_list_0".equals(tag)) {
          return new ItemAwardsEmptyListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_empty_list is invalid. Received: " + tag);
      }
      case  28: {
        if ("layout/item_awards_header_0".equals(tag)) {
          return new ItemAwardsHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_header is invalid. Received: " + tag);
      }
      case  29: {
        if ("layout/item_awards_history_row_0".equals(tag)) {
          return new ItemAwardsHistoryRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_history_row is invalid. Received: " + tag);
      }
      // Case 30 pairs the item_awards_information_bar tag with LabelPairBinding.
      case  30: {
        if ("layout/item_awards_information_bar_0".equals(tag)) {
          return new LabelPairBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_information_bar is invalid. Received: " + tag);
      }
      case  31: {
        if ("layout/item_awards_label_0".equals(tag)) {
          return new ItemAwardsLabelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_label is invalid. Received: " + tag);
      }
      case  32: {
        if ("layout/item_awards_label_background_0".equals(tag)) {
          return new ItemAwardsLabelBackgroundBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_label_background is invalid. Received: " + tag);
      }
      // The expected tag keeps the layout's own spelling, deatils, while the class built below is
      // spelled Details. A tag written with the class spelling would fail this check and throw.
      case  33: {
        if ("layout/item_awards_person_awards_deatils_0".equals(tag)) {
          return new ItemAwardsPersonAwardsDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_awards_deatils is invalid. Received: " + tag);
      }
      case  34: {
        if ("layout/item_awards_person_selection_0".equals(tag)) {
          return new ItemAwardsPersonSelectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_selection is invalid. Received: " + tag);
      }
      case  35: {
        if ("layout/item_awards_person_selection_cant_find_0".equals(tag)) {
          return new ItemAwardsPersonSelectionCantFindBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_selection_cant_find is invalid. Received: " + tag);
      }
      case  36: {
        if ("layout/item_awards_person_selection_failure_0".equals(tag)) {
          return new ItemAwardsPersonSelectionFailureBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_selection_failure is invalid. Received: " + tag);
      }
      case  37: {
        if ("layout/item_awards_person_selection_no_results_0".equals(tag)) {
          return new ItemAwardsPersonSelectionNoResultsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_selection_no_results is invalid. Received: " + tag);
      }
      case  38: {
        if ("layout/item_awards_person_selection_row_0".equals(tag)) {
          return new ItemAwardsPersonSelectionRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_selection_row is invalid. Received: " + tag);
      }
      case  39: {
        if ("layout/item_awards_person_store_header_row_0".equals(tag)) {
          return new ItemAwardsPersonStoreHeaderRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_person_store_header_row is invalid. Received: " + tag);
      }
      case  40: {
        if ("layout/item_awards_profile_header_0".equals(tag)) {
          return new ItemAwardsProfileHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_profile_header is invalid. Received: " + tag);
      }
      case  41: {
        if ("layout/item_awards_reason_0".equals(tag)) {
          return new ItemAwardsReasonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_reason is invalid. Received: " + tag);
      }
      case  42: {
        if ("layout/item_awards_received_award_row_0".equals(tag)) {
          return new ItemAwardsReceivedAwardRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_received_award_row is invalid. Received: " + tag);
      }
      case  43: {
        if ("layout/item_awards_received_award_type_header_0".equals(tag)) {
          return new ItemAwardsReceivedAwardTypeHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_received_award_type_header is invalid. Received: " + tag);
      }
      case  44: {
        if ("layout/item_awards_received_award_type_row_0".equals(tag)) {
          return new ItemAwardsReceivedAwardTypeRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_received_award_type_row is invalid. Received: " + tag);
      }
      case  45: {
        if ("layout/item_awards_received_person_row_0".equals(tag)) {
          return new ItemAwardsReceivedPersonRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_received_person_row is invalid. Received: " + tag);
      }
      case  46: {
        if ("layout/item_awards_selection_grid_0".equals(tag)) {
          return new ItemAwardsSelectionGridBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_selection_grid is invalid. Received: " + tag);
      }
      case  47: {
        if ("layout/item_awards_small_award_summary_icon_0".equals(tag)) {
          return new ItemAwardsSmallAwardSummaryIconBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_small_award_summary_icon is invalid. Received: " + tag);
      }
      case  48: {
        if ("layout/item_awards_step_title_0".equals(tag)) {
          return new ItemAwardsStepTitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_step_title is invalid. Received: " + tag);
      }
      case  49: {
        if ("layout/item_awards_submitted_0".equals(tag)) {
          return new ItemAwardsSubmittedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_submitted is invalid. Received: " + tag);
      }
      // Case 50 is the last id this method handles. Id 51 falls into the next block.
      case  50: {
        if ("layout/item_awards_subtitle_0".equals(tag)) {
          return new ItemAwardsSubtitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_subtitle is invalid. Received: " + tag);
      }
    }
    // Reached for any internal id with no case here. getDataBinder routes only ids 1 to 50 to this
    // method, and each of those ids returns or throws above, so this null is returned only if the
    // method is called with some other id.
    return null;
  }

  /**
   * Same tag-check-then-construct pattern as internalGetViewDataBinding0, for internal ids 51 to
   * 100. getDataBinder selects it when (internalId - 1) / 50 equals 1. It returns null for ids it
   * does not list.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Worked trace: R.layout.item_awards_title maps to 51. Then (51 - 1) / 50 = 1 selects this
      // method, and a matching tag yields ItemAwardsTitleBinding.
      case  51: {
        if ("layout/item_awards_title_0".equals(tag)) {
          return new ItemAwardsTitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_awards_title is invalid. Received: " + tag);
      }
      case  52: {
        if ("layout/item_base_favourite_star_0".equals(tag)) {
          return new ItemBaseFavouriteStarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_base_favourite_star is invalid. Received: " + tag);
      }
      case  53: {
        if ("layout/item_filter_button_0".equals(tag)) {
          return new ItemFilterButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_filter_button is invalid. Received: " + tag);
      }
      case  54: {
        if ("layout/item_filter_header_0".equals(tag)) {
          return new ItemFilterHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_filter_header is invalid. Received: " + tag);
      }
      case  55: {
        if ("layout/item_filter_tabs_0".equals(tag)) {
          return new ItemFilterTabsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_filter_tabs is invalid. Received: " + tag);
      }
      // Case 56 accepts the item_filter_toggle tag and builds ToggleBinding.
      case  56: {
        if ("layout/item_filter_toggle_0".equals(tag)) {
          return new ToggleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_filter_toggle is invalid. Received: " + tag);
      }
      case  57: {
        if ("layout/item_food_basket_go_to_checkout_0".equals(tag)) {
          return new ItemFoodBasketGoToCheckoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_basket_go_to_checkout is invalid. Received: " + tag);
      }
      case  58: {
        if ("layout/item_food_basket_item_0".equals(tag)) {
          return new ItemFoodBasketItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_basket_item is invalid. Received: " + tag);
      }
      case  59: {
        if ("layout/item_food_basket_price_breakdown_0".equals(tag)) {
          return new ItemFoodBasketPriceBreakdownBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_basket_price_breakdown is invalid. Received: " + tag);
      }
      case  60: {
        if ("layout/item_food_basket_view_button_0".equals(tag)) {
          return new ItemFoodBasketViewButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_basket_view_button is invalid. Received: " + tag);
      }
      case  61: {
        if ("layout/item_food_basket_view_button_internal_0".equals(tag)) {
          return new ItemFoodBasketViewButtonInternalBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_basket_view_button_internal is invalid. Received: " + tag);
      }
      case  62: {
        if ("layout/item_food_category_header_0".equals(tag)) {
          return new ItemFoodCategoryHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_category_header is invalid. Received: " + tag);
      }
      case  63: {
        if ("layout/item_food_category_row_0".equals(tag)) {
          return new ItemFoodCategoryRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_category_row is invalid. Received: " + tag);
      }
      case  64: {
        if ("layout/item_food_checkout_delivery_option_0".equals(tag)) {
          return new ItemFoodCheckoutDeliveryOptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_checkout_delivery_option is invalid. Received: " + tag);
      }
      case  65: {
        if ("layout/item_food_checkout_discount_code_0".equals(tag)) {
          return new ItemFoodCheckoutDiscountCodeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_checkout_discount_code is invalid. Received: " + tag);
      }
      case  66: {
        if ("layout/item_food_checkout_go_to_pay_0".equals(tag)) {
          return new ItemFoodCheckoutGoToPayBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_checkout_go_to_pay is invalid. Received: " + tag);
      }
      case  67: {
        if ("layout/item_food_checkout_payment_complete_0".equals(tag)) {
          return new ItemFoodCheckoutPaymentCompleteBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_checkout_payment_complete is invalid. Received: " + tag);
      }
      case  68: {
        if ("layout/item_food_checkout_payment_option_0".equals(tag)) {
          return new ItemFoodCheckoutPaymentOptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_checkout_payment_option is invalid. Received: " + tag);
      }
      case  69: {
        if ("layout/item_food_order_confirm_back_to_menu_0".equals(tag)) {
          return new ItemFoodOrderConfirmBackToMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_confirm_back_to_menu is invalid. Received: " + tag);
      }
      case  70: {
        if ("layout/item_food_order_confirm_success_0".equals(tag)) {
          return new ItemFoodOrderConfirmSuccessBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_confirm_success is invalid. Received: " + tag);
      }
      case  71: {
        if ("layout/item_food_order_dispute_0".equals(tag)) {
          return new ItemFoodOrderDisputeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_dispute is invalid. Received: " + tag);
      }
      case  72: {
        if ("layout/item_food_order_row_0".equals(tag)) {
          return new ItemFoodOrderRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_row is invalid. Received: " + tag);
      }
      case  73: {
        if ("layout/item_food_order_store_0".equals(tag)) {
          return new ItemFoodOrderStoreBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_store is invalid. Received: " + tag);
      }
      case  74: {
        if ("layout/item_food_order_summary_0".equals(tag)) {
          return new ItemFoodOrderSummaryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_summary is invalid. Received: " + tag);
      }
      case  75: {
        if ("layout/item_food_order_summary_item_0".equals(tag)) {
          return new ItemFoodOrderSummaryItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_summary_item is invalid. Received: " + tag);
      }
      case  76: {
        if ("layout/item_food_order_summary_value_0".equals(tag)) {
          return new ItemFoodOrderSummaryValueBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_order_summary_value is invalid. Received: " + tag);
      }
      case  77: {
        if ("layout/item_food_product_add_0".equals(tag)) {
          return new ItemFoodProductAddBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_add is invalid. Received: " + tag);
      }
      case  78: {
        if ("layout/item_food_product_add_internal_0".equals(tag)) {
          return new ItemFoodProductAddInternalBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_add_internal is invalid. Received: " + tag);
      }
      case  79: {
        if ("layout/item_food_product_add_with_view_basket_0".equals(tag)) {
          return new ItemFoodProductAddWithViewBasketBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_add_with_view_basket is invalid. Received: " + tag);
      }
      case  80: {
        if ("layout/item_food_product_addon_0".equals(tag)) {
          return new ItemFoodProductAddonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_addon is invalid. Received: " + tag);
      }
      case  81: {
        if ("layout/item_food_product_addon_group_0".equals(tag)) {
          return new ItemFoodProductAddonGroupBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_addon_group is invalid. Received: " + tag);
      }
      // Case 82 accepts the item_food_product_description tag and builds ValueBinding.
      case  82: {
        if ("layout/item_food_product_description_0".equals(tag)) {
          return new ValueBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_description is invalid. Received: " + tag);
      }
      case  83: {
        if ("layout/item_food_product_dimension_0".equals(tag)) {
          return new ItemFoodProductDimensionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_dimension is invalid. Received: " + tag);
      }
      case  84: {
        if ("layout/item_food_product_dimension_group_0".equals(tag)) {
          return new ItemFoodProductDimensionGroupBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_dimension_group is invalid. Received: " + tag);
      }
      case  85: {
        if ("layout/item_food_product_header_0".equals(tag)) {
          return new ItemFoodProductHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_header is invalid. Received: " + tag);
      }
      case  86: {
        if ("layout/item_food_product_row_0".equals(tag)) {
          return new ItemFoodProductRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_food_product_row is invalid. Received: " + tag);
      }
      case  87: {
        if ("layout/item_footer_spacer_0".equals(tag)) {
          return new ItemFooterSpacerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_footer_spacer is invalid. Received: " + tag);
      }
      case  88: {
        if ("layout/item_horizontal_divider_0".equals(tag)) {
          return new ItemHorizontalDividerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_horizontal_divider is invalid. Received: " + tag);
      }
      case  89: {
        if ("layout/item_image_drawable_0".equals(tag)) {
          return new ItemImageDrawableBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_image_drawable is invalid. Received: " + tag);
      }
      case  90: {
        if ("layout/item_list_details_fragment_0".equals(tag)) {
          return new ItemListDetailsFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_list_details_fragment is invalid. Received: " + tag);
      }
      case  91: {
        if ("layout/item_list_empty_view_0".equals(tag)) {
          return new ItemListEmptyViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_list_empty_view is invalid. Received: " + tag);
      }
      case  92: {
        if ("layout/item_list_fragment_0".equals(tag)) {
          return new ItemListFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_list_fragment is invalid. Received: " + tag);
      }
      case  93: {
        if ("layout/item_list_pager_fragment_0".equals(tag)) {
          return new ItemListPagerFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_list_pager_fragment is invalid. Received: " + tag);
      }
      case  94: {
        if ("layout/item_local_0".equals(tag)) {
          return new ItemLocalBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_local is invalid. Received: " + tag);
      }
      case  95: {
        if ("layout/item_local_details_0".equals(tag)) {
          return new ItemLocalDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_local_details is invalid. Received: " + tag);
      }
      case  96: {
        if ("layout/item_movie_0".equals(tag)) {
          return new ItemMovieBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie is invalid. Received: " + tag);
      }
      case  97: {
        if ("layout/item_movie_time_0".equals(tag)) {
          return new ItemMovieTimeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_time is invalid. Received: " + tag);
      }
      case  98: {
        if ("layout/item_page_fragment_0".equals(tag)) {
          return new ItemPageFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_page_fragment is invalid. Received: " + tag);
      }
      case  99: {
        if ("layout/item_portfolio_switch_option_0".equals(tag)) {
          return new ItemPortfolioSwitchOptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_portfolio_switch_option is invalid. Received: " + tag);
      }
      // Case 100 is the last id of this block. Worked trace: (100 - 1) / 50 = 1, so getDataBinder
      // sends it here and not to the third method.
      case  100: {
        if ("layout/item_response_button_0".equals(tag)) {
          return new ItemResponseButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_response_button is invalid. Received: " + tag);
      }
    }
    // Internal ids outside 51 to 100 end here with null; the dispatcher does not send them to this
    // method.
    return null;
  }

  /**
   * Handles internal ids 101 to 150. Most cases pass the single root view straight to the binding
   * constructor. Cases 129, 134, 136 and 139 first wrap the root in a one-element array, because
   * those bindings are constructed from an array of roots. Tag mismatches throw
   * IllegalArgumentException, as in the other blocks.
   */
  private final ViewDataBinding internalGetViewDataBinding2(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Worked trace: R.layout.item_response_button_pair maps to 101, and (101 - 1) / 50 = 2
      // selects this method.
      case  101: {
        if ("layout/item_response_button_pair_0".equals(tag)) {
          return new ItemResponseButtonPairBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_response_button_pair is invalid. Received: " + tag);
      }
      case  102: {
        if ("layout/item_stream_details_0".equals(tag)) {
          return new ItemStreamDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details is invalid. Received: " + tag);
      }
      case  103: {
        if ("layout/item_stream_details_document_0".equals(tag)) {
          return new ItemStreamDetailsDocumentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_document is invalid. Received: " + tag);
      }
      case  104: {
        if ("layout/item_stream_details_event_0".equals(tag)) {
          return new ItemStreamDetailsEventBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_event is invalid. Received: " + tag);
      }
      case  105: {
        if ("layout/item_stream_details_hotbar_0".equals(tag)) {
          return new ItemStreamDetailsHotbarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_hotbar is invalid. Received: " + tag);
      }
      case  106: {
        if ("layout/item_stream_details_image_0".equals(tag)) {
          return new ItemStreamDetailsImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_image is invalid. Received: " + tag);
      }
      case  107: {
        if ("layout/item_stream_details_important_banner_0".equals(tag)) {
          return new ItemStreamDetailsImportantBannerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_important_banner is invalid. Received: " + tag);
      }
      // Case 108 accepts the item_stream_details_indicators tag and builds TextBinding.
      case  108: {
        if ("layout/item_stream_details_indicators_0".equals(tag)) {
          return new TextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_indicators is invalid. Received: " + tag);
      }
      case  109: {
        if ("layout/item_stream_details_job_0".equals(tag)) {
          return new ItemStreamDetailsJobBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_job is invalid. Received: " + tag);
      }
      case  110: {
        if ("layout/item_stream_details_news_0".equals(tag)) {
          return new ItemStreamDetailsNewsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_news is invalid. Received: " + tag);
      }
      case  111: {
        if ("layout/item_stream_details_offer_0".equals(tag)) {
          return new ItemStreamDetailsOfferBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_offer is invalid. Received: " + tag);
      }
      case  112: {
        if ("layout/item_stream_details_title_0".equals(tag)) {
          return new ItemStreamDetailsTitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_title is invalid. Received: " + tag);
      }
      case  113: {
        if ("layout/item_stream_details_webview_0".equals(tag)) {
          return new ItemStreamDetailsWebviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_details_webview is invalid. Received: " + tag);
      }
      case  114: {
        if ("layout/item_stream_row_0".equals(tag)) {
          return new ItemStreamRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row is invalid. Received: " + tag);
      }
      case  115: {
        if ("layout/item_stream_row_base_0".equals(tag)) {
          return new ItemStreamRowBaseBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_base is invalid. Received: " + tag);
      }
      case  116: {
        if ("layout/item_stream_row_event_0".equals(tag)) {
          return new ItemStreamRowEventBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_event is invalid. Received: " + tag);
      }
      case  117: {
        if ("layout/item_stream_row_home_0".equals(tag)) {
          return new ItemStreamRowHomeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_home is invalid. Received: " + tag);
      }
      case  118: {
        if ("layout/item_stream_row_indicators_0".equals(tag)) {
          return new ItemStreamRowIndicatorsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_indicators is invalid. Received: " + tag);
      }
      case  119: {
        if ("layout/item_stream_row_job_0".equals(tag)) {
          return new ItemStreamRowJobBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_job is invalid. Received: " + tag);
      }
      case  120: {
        if ("layout/item_stream_row_linked_0".equals(tag)) {
          return new ItemStreamRowLinkedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_linked is invalid. Received: " + tag);
      }
      case  121: {
        if ("layout/item_stream_row_news_0".equals(tag)) {
          return new ItemStreamRowNewsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_news is invalid. Received: " + tag);
      }
      case  122: {
        if ("layout/item_stream_row_offer_0".equals(tag)) {
          return new ItemStreamRowOfferBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_offer is invalid. Received: " + tag);
      }
      case  123: {
        if ("layout/item_stream_row_standard_0".equals(tag)) {
          return new ItemStreamRowStandardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_stream_row_standard is invalid. Received: " + tag);
      }
      case  124: {
        if ("layout/item_vertical_spacer_0".equals(tag)) {
          return new ItemVerticalSpacerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_vertical_spacer is invalid. Received: " + tag);
      }
      case  125: {
        if ("layout/item_view_carousel_0".equals(tag)) {
          return new ItemViewCarouselBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_carousel is invalid. Received: " + tag);
      }
      case  126: {
        if ("layout/item_view_grid_0".equals(tag)) {
          return new ItemViewGridBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_grid is invalid. Received: " + tag);
      }
      case  127: {
        if ("layout/item_view_label_plain_0".equals(tag)) {
          return new ItemViewLabelPlainBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_label_plain is invalid. Received: " + tag);
      }
      case  128: {
        if ("layout/item_view_label_section_0".equals(tag)) {
          return new ItemViewLabelSectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_label_section is invalid. Received: " + tag);
      }
      // Case 129 is reached through the single-view overload. The array overload has its own case
      // 129 that passes the caller's array through unchanged.
      case  129: {
        if ("layout/item_view_list_0".equals(tag)) {
          // A one-element array is built here so that a layout inflated with a single root can
          // still use the array-taking constructor; only that root's tag was checked.
          return new ItemViewListBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for item_view_list is invalid. Received: " + tag);
      }
      case  130: {
        if ("layout/item_view_progress_bar_0".equals(tag)) {
          return new ItemViewProgressBarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_progress_bar is invalid. Received: " + tag);
      }
      case  131: {
        if ("layout/item_view_search_0".equals(tag)) {
          return new ItemViewSearchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_search is invalid. Received: " + tag);
      }
      case  132: {
        if ("layout/item_view_unknown_0".equals(tag)) {
          return new ItemViewUnknownBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_unknown is invalid. Received: " + tag);
      }
      case  133: {
        if ("layout/prelogin_check_email_activity_0".equals(tag)) {
          return new PreloginCheckEmailActivityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_check_email_activity is invalid. Received: " + tag);
      }
      // Case 134 can also be reached with several roots through the array overload of
      // getDataBinder; this path covers inflation that produced one root.
      case  134: {
        if ("layout/prelogin_field_0".equals(tag)) {
          // The single root is wrapped in a one-element array because this binding takes an array
          // of roots. Like the others, this binding class is imported from app.databinding.
          return new PreloginFieldBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for prelogin_field is invalid. Received: " + tag);
      }
      case  135: {
        if ("layout/prelogin_field_checkbox_0".equals(tag)) {
          return new PreloginFieldCheckboxBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_checkbox is invalid. Received: " + tag);
      }
      // Case 136 wraps the root like case 134, and the array overload has a matching case 136.
      case  136: {
        if ("layout/prelogin_field_password_0".equals(tag)) {
          return new PreloginFieldPasswordBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for prelogin_field_password is invalid. Received: " + tag);
      }
      case  137: {
        if ("layout/prelogin_field_password_wrapper_0".equals(tag)) {
          return new PreloginFieldPasswordWrapperBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_password_wrapper is invalid. Received: " + tag);
      }
      case  138: {
        if ("layout/prelogin_field_phone_0".equals(tag)) {
          return new PreloginFieldPhoneBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_phone is invalid. Received: " + tag);
      }
      // Case 139 is the last multi-root layout in this block; the array overload repeats its tag
      // check.
      case  139: {
        if ("layout/prelogin_field_selection_0".equals(tag)) {
          return new PreloginFieldSelectionBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for prelogin_field_selection is invalid. Received: " + tag);
      }
      case  140: {
        if ("layout/prelogin_field_selection_wrapper_0".equals(tag)) {
          return new PreloginFieldSelectionWrapperBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_selection_wrapper is invalid. Received: " + tag);
      }
      case  141: {
        if ("layout/prelogin_field_wrapper_0".equals(tag)) {
          return new PreloginFieldWrapperBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_wrapper is invalid. Received: " + tag);
      }
      case  142: {
        if ("layout/prelogin_forgotten_password_activity_0".equals(tag)) {
          return new PreloginForgottenPasswordActivityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_forgotten_password_activity is invalid. Received: " + tag);
      }
      case  143: {
        if ("layout/prelogin_login_activity_0".equals(tag)) {
          return new PreloginLoginActivityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_login_activity is invalid. Received: " + tag);
      }
      case  144: {
        if ("layout/prelogin_register_centre_0".equals(tag)) {
          return new PreloginRegisterCentreBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_centre is invalid. Received: " + tag);
      }
      case  145: {
        if ("layout/prelogin_register_channels_0".equals(tag)) {
          return new PreloginRegisterChannelsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_channels is invalid. Received: " + tag);
      }
      case  146: {
        if ("layout/prelogin_register_details_0".equals(tag)) {
          return new PreloginRegisterDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_details is invalid. Received: " + tag);
      }
      case  147: {
        if ("layout/prelogin_register_groups_0".equals(tag)) {
          return new PreloginRegisterGroupsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_groups is invalid. Received: " + tag);
      }
      case  148: {
        if ("layout/prelogin_register_password_policies_0".equals(tag)) {
          return new PreloginRegisterPasswordPoliciesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_password_policies is invalid. Received: " + tag);
      }
      case  149: {
        if ("layout/prelogin_register_policies_0".equals(tag)) {
          return new PreloginRegisterPoliciesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_policies is invalid. Received: " + tag);
      }
      // Case 150 closes the third block. Id 151 moves to internalGetViewDataBinding3 because (151
      // - 1) / 50 = 3.
      case  150: {
        if ("layout/prelogin_register_profile_0".equals(tag)) {
          return new PreloginRegisterProfileBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for prelogin_register_profile is invalid. Received: " + tag);
      }
    }
    // Ids outside 101 to 150 fall through to null here.
    return null;
  }

  /**
   * Handles internal ids 151 to 163, the last partial block. (151 - 1) / 50 and (163 - 1) / 50
   * both equal 3. Cases 151 and 153 wrap the root in an array for their multi-root bindings, and
   * the rest pass the view directly.
   */
  private final ViewDataBinding internalGetViewDataBinding3(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Worked trace: R.layout.profile_field maps to 151. Dispatch gives block 3, and with the tag
      // "layout/profile_field_0" a ProfileFieldBinding is built over a one-element root array.
      case  151: {
        if ("layout/profile_field_0".equals(tag)) {
          return new ProfileFieldBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for profile_field is invalid. Received: " + tag);
      }
      case  152: {
        if ("layout/profile_field_checkbox_0".equals(tag)) {
          return new ProfileFieldCheckboxBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for profile_field_checkbox is invalid. Received: " + tag);
      }
      // Case 153 also has a counterpart in the array overload, which passes every root instead of
      // one.
      case  153: {
        if ("layout/profile_field_selection_0".equals(tag)) {
          return new ProfileFieldSelectionBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for profile_field_selection is invalid. Received: " + tag);
      }
      case  154: {
        if ("layout/quick_share_category_button_0".equals(tag)) {
          return new QuickShareCategoryButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for quick_share_category_button is invalid. Received: " + tag);
      }
      case  155: {
        if ("layout/standard_prelogin_check_email_0".equals(tag)) {
          return new StandardPreloginCheckEmailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_check_email is invalid. Received: " + tag);
      }
      case  156: {
        if ("layout/standard_prelogin_forgotten_password_0".equals(tag)) {
          return new StandardPreloginForgottenPasswordBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_forgotten_password is invalid. Received: " + tag);
      }
      case  157: {
        if ("layout/standard_prelogin_login_0".equals(tag)) {
          return new StandardPreloginLoginBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_login is invalid. Received: " + tag);
      }
      case  158: {
        if ("layout/standard_prelogin_register_centre_0".equals(tag)) {
          return new StandardPreloginRegisterCentreBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_centre is invalid. Received: " + tag);
      }
      case  159: {
        if ("layout/standard_prelogin_register_channels_0".equals(tag)) {
          return new StandardPreloginRegisterChannelsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_channels is invalid. Received: " + tag);
      }
      case  160: {
        if ("layout/standard_prelogin_register_details_0".equals(tag)) {
          return new StandardPreloginRegisterDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_details is invalid. Received: " + tag);
      }
      case  161: {
        if ("layout/standard_prelogin_register_password_policies_0".equals(tag)) {
          return new StandardPreloginRegisterPasswordPoliciesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_password_policies is invalid. Received: " + tag);
      }
      case  162: {
        if ("layout/standard_prelogin_register_policies_0".equals(tag)) {
          return new StandardPreloginRegisterPoliciesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_policies is invalid. Received: " + tag);
      }
      // Case 163 is the highest id in INTERNAL_LAYOUT_ID_LOOKUP. A new layout would take id 164,
      // which still falls in block 3 by (164 - 1) / 50 = 3, so it would need a case here.
      case  163: {
        if ("layout/standard_prelogin_register_profile_0".equals(tag)) {
          return new StandardPreloginRegisterProfileBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for standard_prelogin_register_profile is invalid. Received: " + tag);
      }
    }
    // Ids outside 151 to 163 return null from this method.
    return null;
  }

  /**
   * Single-root entry point. It resolves the resource id to an internal id, returns null for
   * layouts this mapper does not know, and insists on a non-null tag on the root view. It then
   * hands off to the switch method for the id's block of fifty. The result is a new binding
   * instance on each call; nothing is cached.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId absent from the table comes back as 0, the SparseIntArray default. Real entries
    // are 1 or more, so 0 cleanly means "unknown layout".
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts return null before the tag is read. A view with no tag whose layout is not
    // registered here therefore yields null, not an exception.
    if (internalId <= 0) {
      return null;
    }
    // The tag is read from the root view that was passed in. That root is expected to carry the
    // "layout/..._0" string the switch cases compare against.
    Object tag = view.getTag();
    // A missing tag is treated as a hard error for a registered layout, since no binding can be
    // matched without it. It fails with a plain RuntimeException, unlike the
    // IllegalArgumentException thrown for a tag that is present but wrong.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Lookups are split into blocks of 50 internal ids
    switch ((internalId - 1) / 50) {
      // Worked numbers: ids 1 to 50 give (id - 1) / 50 = 0. For example, id 1 gives 0 / 50 = 0 and
      // id 50 gives 49 / 50 = 0 under integer division.
      case 0: {
        return internalGetViewDataBinding0(component, view, internalId, tag);
      }
      // Ids 51 to 100 give 1. For example, id 51 gives 50 / 50 = 1 and id 100 gives 99 / 50 = 1.
      case 1: {
        return internalGetViewDataBinding1(component, view, internalId, tag);
      }
      // Ids 101 to 150 give 2. For example, id 129 gives 128 / 50 = 2, which sends the
      // item_view_list layout to the third method.
      case 2: {
        return internalGetViewDataBinding2(component, view, internalId, tag);
      }
      // Ids 151 to 163 give 3. For example, id 163 gives 162 / 50 = 3.
      case 3: {
        return internalGetViewDataBinding3(component, view, internalId, tag);
      }
    }
    // A block number above 3 would need an internal id of 201 or more, which the lookup table does
    // not contain. In that case this method would return null.
    return null;
  }

  /**
   * Multi-root entry point, for layouts whose binding is built over an array of root views. It
   * returns null for a null or empty array, for unknown layouts, and for registered layouts that
   * are not one of the six multi-root ones. The tag check uses only the first root, and the whole
   * array is then given to the binding constructor unchanged.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Both a null array and a zero-length array return null, so views[0] below is safe to read.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same SparseIntArray translation as the single-view overload: 0 means the layout is not
    // registered here.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (internalId <= 0) {
      return null;
    }
    // Only the first root's tag is inspected. The other roots in the array are not checked against
    // any tag.
    Object tag = views[0].getTag();
    // As in the single-view overload, a first root without a tag is a RuntimeException for a
    // registered layout.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Unlike the single-view overload, this switch is not split into blocks; it lists just the six
    // multi-root ids directly. The six are 129, 134, 136, 139, 151 and 153.
    switch(internalId) {
      // Case 129 mirrors the single-view case 129, but it passes the caller's array instead of
      // building a one-element array.
      case  129: {
        if ("layout/item_view_list_0".equals(tag)) {
          return new ItemViewListBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for item_view_list is invalid. Received: " + tag);
      }
      // Case 134 mirrors the single-view case, with the full root array passed to the constructor.
      case  134: {
        if ("layout/prelogin_field_0".equals(tag)) {
          return new PreloginFieldBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for prelogin_field is invalid. Received: " + tag);
      }
      // Case 136 uses the same tag string as the single-view path, so one tag value serves both
      // overloads.
      case  136: {
        if ("layout/prelogin_field_password_0".equals(tag)) {
          return new PreloginFieldPasswordBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_password is invalid. Received: " + tag);
      }
      // Case 139 uses the same pattern of tag check on the first root, then construction over all
      // roots.
      case  139: {
        if ("layout/prelogin_field_selection_0".equals(tag)) {
          return new PreloginFieldSelectionBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for prelogin_field_selection is invalid. Received: " + tag);
      }
      // Case 151 is the first of the two multi-root layouts in the last block.
      case  151: {
        if ("layout/profile_field_0".equals(tag)) {
          return new ProfileFieldBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for profile_field is invalid. Received: " + tag);
      }
      // Case 153 is the last multi-root case. Any other registered id falls to the null below.
      case  153: {
        if ("layout/profile_field_selection_0".equals(tag)) {
          return new ProfileFieldSelectionBinding(component, views);
        }
        throw new IllegalArgumentException("The tag for profile_field_selection is invalid. Received: " + tag);
      }
    }
    // A registered single-root layout, such as internal id 1, reaches this line and gets null from
    // the array overload, even when its tag is valid.
    return null;
  }

  /**
   * Reverse lookup from a tag string to the R.layout resource id, not to the internal id. It
   * returns 0 for a null tag or for a tag not in sKeys. A tag is found only if it matches a key
   * exactly, including the "layout/" prefix and "_0" suffix.
   */
  @Override
  public int getLayoutId(String tag) {
    // Checking for null first keeps the null tag from reaching the nested class, so
    // InnerLayoutIdLookup is not initialized by such a call.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys triggers that class's static initializer,
    // which fills the map. Java runs that initializer once, on first use.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The map returns null for an unknown tag, and mapping that null to 0 avoids a
    // NullPointerException when unboxing to int. Worked example: "layout/item_movie_0" returns
    // R.layout.item_movie, and "layout/item_movie_1" returns 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Supplies the other mappers this one depends on. The list holds one element, a fresh
   * androidx.databinding.library.baseAdapters DataBinderMapperImpl. Bindings for layouts outside
   * this mapper's table would have to come from the returned mapper, since this class returns null
   * for them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on each call; this class does not keep or share it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the tag-to-layout map in its own nested class, so the 163-entry HashMap is built only
   * when getLayoutId first needs it, not when DataBinderMapperImpl is loaded. It is abstract and
   * has no members besides the static map, so it cannot be instantiated and serves only as a
   * holder.
   */
  private abstract static class InnerLayoutIdLookup {
    /**
     * Keys are root-view tag strings, and values are R.layout resource ids. With HashMap's default
     * load factor of 0.75, a requested capacity of 163 becomes a 256-slot table with a resize
     * threshold of 192. The 163 entries put below therefore never trigger a rehash.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(163);

    static {
      // Each key here is the same literal that the matching switch case compares with the view
      // tag. Adding a layout means keeping three places in step: this map,
      // INTERNAL_LAYOUT_ID_LOOKUP, and a switch case.
      sKeys.put("layout/activity_app_0", R.layout.activity_app);
      sKeys.put("layout/content_storage_management_layout_0", R.layout.content_storage_management_layout);
      sKeys.put("layout/dev_mode_list_0", R.layout.dev_mode_list);
      // This tag resolves to R.layout.dialog_awards_award_information, even though getDataBinder
      // builds ItemDetailBinding for that layout; this map deals only in resource ids, never in
      // binding classes.
      sKeys.put("layout/dialog_awards_award_information_0", R.layout.dialog_awards_award_information);
      sKeys.put("layout/dialog_awards_award_received_0", R.layout.dialog_awards_award_received);
      sKeys.put("layout/dialog_container_0", R.layout.dialog_container);
      sKeys.put("layout/dialog_container_bottom_sheet_0", R.layout.dialog_container_bottom_sheet);
      sKeys.put("layout/dialog_dev_log_0", R.layout.dialog_dev_log);
      sKeys.put("layout/dialog_dispute_order_0", R.layout.dialog_dispute_order);
      sKeys.put("layout/dialog_item_feedback_0", R.layout.dialog_item_feedback);
      sKeys.put("layout/dialog_message_0", R.layout.dialog_message);
      sKeys.put("layout/dialog_message_cancel_ok_0", R.layout.dialog_message_cancel_ok);
      sKeys.put("layout/dialog_notifications_portfolio_switch_0", R.layout.dialog_notifications_portfolio_switch);
      sKeys.put("layout/dialog_options_picker_searchable_item_0", R.layout.dialog_options_picker_searchable_item);
      sKeys.put("layout/dialog_shipping_address_0", R.layout.dialog_shipping_address);
      sKeys.put("layout/drawer_menu_item_0", R.layout.drawer_menu_item);
      sKeys.put("layout/fragment_my_profile_0", R.layout.fragment_my_profile);
      sKeys.put("layout/fragment_my_profile_fields_0", R.layout.fragment_my_profile_fields);
      sKeys.put("layout/fragment_visio_move_0", R.layout.fragment_visio_move);
      sKeys.put("layout/item_action_button_0", R.layout.item_action_button);
      sKeys.put("layout/item_action_button_pair_0", R.layout.item_action_button_pair);
      sKeys.put("layout/item_awards_award_selection_row_0", R.layout.item_awards_award_selection_row);
      sKeys.put("layout/item_awards_button_0", R.layout.item_awards_button);
      sKeys.put("layout/item_awards_button_footer_0", R.layout.item_awards_button_footer);
      sKeys.put("layout/item_awards_button_text_0", R.layout.item_awards_button_text);
      sKeys.put("layout/item_awards_empty_0", R.layout.item_awards_empty);
      sKeys.put("layout/item_awards_empty_list_0", R.layout.item_awards_empty_list);
      sKeys.put("layout/item_awards_header_0", R.layout.item_awards_header);
      sKeys.put("layout/item_awards_history_row_0", R.layout.item_awards_history_row);
      // The item_awards_information_bar tag maps to its own resource id here, independent of the
      // LabelPairBinding class used for it in case 30.
      sKeys.put("layout/item_awards_information_bar_0", R.layout.item_awards_information_bar);
      sKeys.put("layout/item_awards_label_0", R.layout.item_awards_label);
      sKeys.put("layout/item_awards_label_background_0", R.layout.item_awards_label_background);
      // The key keeps the deatils spelling. A lookup with the Details spelling misses and returns
      // 0 from getLayoutId.
      sKeys.put("layout/item_awards_person_awards_deatils_0", R.layout.item_awards_person_awards_deatils);
      sKeys.put("layout/item_awards_person_selection_0", R.layout.item_awards_person_selection);
      sKeys.put("layout/item_awards_person_selection_cant_find_0", R.layout.item_awards_person_selection_cant_find);
      sKeys.put("layout/item_awards_person_selection_failure_0", R.layout.item_awards_person_selection_failure);
      sKeys.put("layout/item_awards_person_selection_no_results_0", R.layout.item_awards_person_selection_no_results);
      sKeys.put("layout/item_awards_person_selection_row_0", R.layout.item_awards_person_selection_row);
      sKeys.put("layout/item_awards_person_store_header_row_0", R.layout.item_awards_person_store_header_row);
      sKeys.put("layout/item_awards_profile_header_0", R.layout.item_awards_profile_header);
      sKeys.put("layout/item_awards_reason_0", R.layout.item_awards_reason);
      sKeys.put("layout/item_awards_received_award_row_0", R.layout.item_awards_received_award_row);
      sKeys.put("layout/item_awards_received_award_type_header_0", R.layout.item_awards_received_award_type_header);
      sKeys.put("layout/item_awards_received_award_type_row_0", R.layout.item_awards_received_award_type_row);
      sKeys.put("layout/item_awards_received_person_row_0", R.layout.item_awards_received_person_row);
      sKeys.put("layout/item_awards_selection_grid_0", R.layout.item_awards_selection_grid);
      sKeys.put("layout/item_awards_small_award_summary_icon_0", R.layout.item_awards_small_award_summary_icon);
      sKeys.put("layout/item_awards_step_title_0", R.layout.item_awards_step_title);
      sKeys.put("layout/item_awards_submitted_0", R.layout.item_awards_submitted);
      sKeys.put("layout/item_awards_subtitle_0", R.layout.item_awards_subtitle);
      // This is the entry for the layout with internal id 51. The map has no notion of internal
      // ids or blocks; those matter only to getDataBinder.
      sKeys.put("layout/item_awards_title_0", R.layout.item_awards_title);
      sKeys.put("layout/item_base_favourite_star_0", R.layout.item_base_favourite_star);
      sKeys.put("layout/item_filter_button_0", R.layout.item_filter_button);
      sKeys.put("layout/item_filter_header_0", R.layout.item_filter_header);
      sKeys.put("layout/item_filter_tabs_0", R.layout.item_filter_tabs);
      // The item_filter_toggle tag resolves here to a resource id; the binding class ToggleBinding
      // does not appear in this map.
      sKeys.put("layout/item_filter_toggle_0", R.layout.item_filter_toggle);
      sKeys.put("layout/item_food_basket_go_to_checkout_0", R.layout.item_food_basket_go_to_checkout);
      sKeys.put("layout/item_food_basket_item_0", R.layout.item_food_basket_item);
      sKeys.put("layout/item_food_basket_price_breakdown_0", R.layout.item_food_basket_price_breakdown);
      sKeys.put("layout/item_food_basket_view_button_0", R.layout.item_food_basket_view_button);
      sKeys.put("layout/item_food_basket_view_button_internal_0", R.layout.item_food_basket_view_button_internal);
      sKeys.put("layout/item_food_category_header_0", R.layout.item_food_category_header);
      sKeys.put("layout/item_food_category_row_0", R.layout.item_food_category_row);
      sKeys.put("layout/item_food_checkout_delivery_option_0", R.layout.item_food_checkout_delivery_option);
      sKeys.put("layout/item_food_checkout_discount_code_0", R.layout.item_food_checkout_discount_code);
      sKeys.put("layout/item_food_checkout_go_to_pay_0", R.layout.item_food_checkout_go_to_pay);
      sKeys.put("layout/item_food_checkout_payment_complete_0", R.layout.item_food_checkout_payment_complete);
      sKeys.put("layout/item_food_checkout_payment_option_0", R.layout.item_food_checkout_payment_option);
      sKeys.put("layout/item_food_order_confirm_back_to_menu_0", R.layout.item_food_order_confirm_back_to_menu);
      sKeys.put("layout/item_food_order_confirm_success_0", R.layout.item_food_order_confirm_success);
      sKeys.put("layout/item_food_order_dispute_0", R.layout.item_food_order_dispute);
      sKeys.put("layout/item_food_order_row_0", R.layout.item_food_order_row);
      sKeys.put("layout/item_food_order_store_0", R.layout.item_food_order_store);
      sKeys.put("layout/item_food_order_summary_0", R.layout.item_food_order_summary);
      sKeys.put("layout/item_food_order_summary_item_0", R.layout.item_food_order_summary_item);
      sKeys.put("layout/item_food_order_summary_value_0", R.layout.item_food_order_summary_value);
      sKeys.put("layout/item_food_product_add_0", R.layout.item_food_product_add);
      sKeys.put("layout/item_food_product_add_internal_0", R.layout.item_food_product_add_internal);
      sKeys.put("layout/item_food_product_add_with_view_basket_0", R.layout.item_food_product_add_with_view_basket);
      sKeys.put("layout/item_food_product_addon_0", R.layout.item_food_product_addon);
      sKeys.put("layout/item_food_product_addon_group_0", R.layout.item_food_product_addon_group);
      // The item_food_product_description entry maps to a plain resource id; ValueBinding is
      // chosen only in case 82.
      sKeys.put("layout/item_food_product_description_0", R.layout.item_food_product_description);
      sKeys.put("layout/item_food_product_dimension_0", R.layout.item_food_product_dimension);
      sKeys.put("layout/item_food_product_dimension_group_0", R.layout.item_food_product_dimension_group);
      sKeys.put("layout/item_food_product_header_0", R.layout.item_food_product_header);
      sKeys.put("layout/item_food_product_row_0", R.layout.item_food_product_row);
      sKeys.put("layout/item_footer_spacer_0", R.layout.item_footer_spacer);
      sKeys.put("layout/item_horizontal_divider_0", R.layout.item_horizontal_divider);
      sKeys.put("layout/item_image_drawable_0", R.layout.item_image_drawable);
      sKeys.put("layout/item_list_details_fragment_0", R.layout.item_list_details_fragment);
      sKeys.put("layout/item_list_empty_view_0", R.layout.item_list_empty_view);
      sKeys.put("layout/item_list_fragment_0", R.layout.item_list_fragment);
      sKeys.put("layout/item_list_pager_fragment_0", R.layout.item_list_pager_fragment);
      sKeys.put("layout/item_local_0", R.layout.item_local);
      sKeys.put("layout/item_local_details_0", R.layout.item_local_details);
      sKeys.put("layout/item_movie_0", R.layout.item_movie);
      sKeys.put("layout/item_movie_time_0", R.layout.item_movie_time);
      sKeys.put("layout/item_page_fragment_0", R.layout.item_page_fragment);
      sKeys.put("layout/item_portfolio_switch_option_0", R.layout.item_portfolio_switch_option);
      sKeys.put("layout/item_response_button_0", R.layout.item_response_button);
      sKeys.put("layout/item_response_button_pair_0", R.layout.item_response_button_pair);
      sKeys.put("layout/item_stream_details_0", R.layout.item_stream_details);
      sKeys.put("layout/item_stream_details_document_0", R.layout.item_stream_details_document);
      sKeys.put("layout/item_stream_details_event_0", R.layout.item_stream_details_event);
      sKeys.put("layout/item_stream_details_hotbar_0", R.layout.item_stream_details_hotbar);
      sKeys.put("layout/item_stream_details_image_0", R.layout.item_stream_details_image);
      sKeys.put("layout/item_stream_details_important_banner_0", R.layout.item_stream_details_important_banner);
      // The item_stream_details_indicators entry corresponds to the TextBinding case 108.
      sKeys.put("layout/item_stream_details_indicators_0", R.layout.item_stream_details_indicators);
      sKeys.put("layout/item_stream_details_job_0", R.layout.item_stream_details_job);
      sKeys.put("layout/item_stream_details_news_0", R.layout.item_stream_details_news);
      sKeys.put("layout/item_stream_details_offer_0", R.layout.item_stream_details_offer);
      sKeys.put("layout/item_stream_details_title_0", R.layout.item_stream_details_title);
      sKeys.put("layout/item_stream_details_webview_0", R.layout.item_stream_details_webview);
      sKeys.put("layout/item_stream_row_0", R.layout.item_stream_row);
      sKeys.put("layout/item_stream_row_base_0", R.layout.item_stream_row_base);
      sKeys.put("layout/item_stream_row_event_0", R.layout.item_stream_row_event);
      sKeys.put("layout/item_stream_row_home_0", R.layout.item_stream_row_home);
      sKeys.put("layout/item_stream_row_indicators_0", R.layout.item_stream_row_indicators);
      sKeys.put("layout/item_stream_row_job_0", R.layout.item_stream_row_job);
      sKeys.put("layout/item_stream_row_linked_0", R.layout.item_stream_row_linked);
      sKeys.put("layout/item_stream_row_news_0", R.layout.item_stream_row_news);
      sKeys.put("layout/item_stream_row_offer_0", R.layout.item_stream_row_offer);
      sKeys.put("layout/item_stream_row_standard_0", R.layout.item_stream_row_standard);
      sKeys.put("layout/item_vertical_spacer_0", R.layout.item_vertical_spacer);
      sKeys.put("layout/item_view_carousel_0", R.layout.item_view_carousel);
      sKeys.put("layout/item_view_grid_0", R.layout.item_view_grid);
      sKeys.put("layout/item_view_label_plain_0", R.layout.item_view_label_plain);
      sKeys.put("layout/item_view_label_section_0", R.layout.item_view_label_section);
      // Multi-root layouts such as item_view_list appear here just once, like any other layout;
      // the one-root versus many-roots distinction exists only in the getDataBinder overloads.
      sKeys.put("layout/item_view_list_0", R.layout.item_view_list);
      sKeys.put("layout/item_view_progress_bar_0", R.layout.item_view_progress_bar);
      sKeys.put("layout/item_view_search_0", R.layout.item_view_search);
      sKeys.put("layout/item_view_unknown_0", R.layout.item_view_unknown);
      sKeys.put("layout/prelogin_check_email_activity_0", R.layout.prelogin_check_email_activity);
      // The prelogin_field tag resolves to its resource id whether the layout was inflated with
      // one root or several.
      sKeys.put("layout/prelogin_field_0", R.layout.prelogin_field);
      sKeys.put("layout/prelogin_field_checkbox_0", R.layout.prelogin_field_checkbox);
      sKeys.put("layout/prelogin_field_password_0", R.layout.prelogin_field_password);
      sKeys.put("layout/prelogin_field_password_wrapper_0", R.layout.prelogin_field_password_wrapper);
      sKeys.put("layout/prelogin_field_phone_0", R.layout.prelogin_field_phone);
      sKeys.put("layout/prelogin_field_selection_0", R.layout.prelogin_field_selection);
      sKeys.put("layout/prelogin_field_selection_wrapper_0", R.layout.prelogin_field_selection_wrapper);
      sKeys.put("layout/prelogin_field_wrapper_0", R.layout.prelogin_field_wrapper);
      sKeys.put("layout/prelogin_forgotten_password_activity_0", R.layout.prelogin_forgotten_password_activity);
      sKeys.put("layout/prelogin_login_activity_0", R.layout.prelogin_login_activity);
      sKeys.put("layout/prelogin_register_centre_0", R.layout.prelogin_register_centre);
      sKeys.put("layout/prelogin_register_channels_0", R.layout.prelogin_register_channels);
      sKeys.put("layout/prelogin_register_details_0", R.layout.prelogin_register_details);
      sKeys.put("layout/prelogin_register_groups_0", R.layout.prelogin_register_groups);
      sKeys.put("layout/prelogin_register_password_policies_0", R.layout.prelogin_register_password_policies);
      sKeys.put("layout/prelogin_register_policies_0", R.layout.prelogin_register_policies);
      sKeys.put("layout/prelogin_register_profile_0", R.layout.prelogin_register_profile);
      // The profile_field entry is the first of the last block of internal ids, but here it is
      // just one more key.
      sKeys.put("layout/profile_field_0", R.layout.profile_field);
      sKeys.put("layout/profile_field_checkbox_0", R.layout.profile_field_checkbox);
      sKeys.put("layout/profile_field_selection_0", R.layout.profile_field_selection);
      sKeys.put("layout/quick_share_category_button_0", R.layout.quick_share_category_button);
      sKeys.put("layout/standard_prelogin_check_email_0", R.layout.standard_prelogin_check_email);
      sKeys.put("layout/standard_prelogin_forgotten_password_0", R.layout.standard_prelogin_forgotten_password);
      sKeys.put("layout/standard_prelogin_login_0", R.layout.standard_prelogin_login);
      sKeys.put("layout/standard_prelogin_register_centre_0", R.layout.standard_prelogin_register_centre);
      sKeys.put("layout/standard_prelogin_register_channels_0", R.layout.standard_prelogin_register_channels);
      sKeys.put("layout/standard_prelogin_register_details_0", R.layout.standard_prelogin_register_details);
      sKeys.put("layout/standard_prelogin_register_password_policies_0", R.layout.standard_prelogin_register_password_policies);
      sKeys.put("layout/standard_prelogin_register_policies_0", R.layout.standard_prelogin_register_policies);
      // The last of the 163 entries. The count of put calls matches the capacity passed to the
      // HashMap constructor and the size of INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/standard_prelogin_register_profile_0", R.layout.standard_prelogin_register_profile);
    }
  }
}
