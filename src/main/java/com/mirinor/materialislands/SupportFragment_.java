/*
 * Extends SupportFragment to inject its resources, views and click handlers. onCreate installs
 * this fragment's own view-changed notifier while init_ reads strings, an integer and the
 * drink-product singleton and registers this fragment as a listener. After onViewCreated, that
 * notifier calls onViewChanged, which looks up the views inside the content view, wires up four
 * buttons and then runs setCaseImage and setupInAppPurchaseList. onDestroyView clears every view
 * reference, and product-list updates are moved onto the UI thread before they reach the
 * superclass handler.
 */
package com.mirinor.materialislands;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupportFragment_
    extends SupportFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers ties the registration in init_ to this instance. The previous
        // notifier is restored after super.onCreate so outer components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null and
        // the view fields stay null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view. Only when it returns null is fragment_support
        // inflated, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_support, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the old views be collected while the fragment instance
        // lives on; onViewChanged reassigns them when a new view is created.
        contentView_ = null;
        casesButton = null;
        recyclerView = null;
        caseImage = null;
        shareButton = null;
        followButton = null;
        communityButton = null;
        cardViewDonate = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs during onCreate, when the fragment is attached and getActivity returns its host.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        communityLink = resources_.getString(R.string.community_link);
        instagramLink = resources_.getString(R.string.instagram_link);
        instagramWebLink = resources_.getString(R.string.instagram_web_link);
        supportShareTitle = resources_.getString(R.string.support_share_title);
        appLink = resources_.getString(R.string.app_link);
        carvedLink = resources_.getString(R.string.carved_link);
        numDonateCardsHorizontal = resources_.getInteger(R.integer.num_donate_cards_horizontal);
        // Gives this fragment the shared singleton that holds the drink-product list.
        drinkProductBean = DrinkProductBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, after the superclass has
        // handled the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers should build through this builder so they get the injecting subclass rather than a
     * plain SupportFragment.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        casesButton = ((Button) hasViews.internalFindViewById(R.id.cases_button));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        caseImage = ((ImageView) hasViews.internalFindViewById(R.id.case_image));
        shareButton = ((Button) hasViews.internalFindViewById(R.id.share_button));
        followButton = ((Button) hasViews.internalFindViewById(R.id.follow_button));
        communityButton = ((Button) hasViews.internalFindViewById(R.id.community_button));
        cardViewDonate = ((CardView) hasViews.internalFindViewById(R.id.card_view_donate));
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids leaves that button without a click handler.
        if (casesButton != null) {
            casesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SupportFragment_.this.casesButton(view);
                }

            }
            );
        }
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SupportFragment_.this.shareButton(view);
                }

            }
            );
        }
        if (followButton!= null) {
            followButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SupportFragment_.this.followButton(view);
                }

            }
            );
        }
        if (communityButton!= null) {
            communityButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SupportFragment_.this.communityButton(view);
                }

            }
            );
        }
        // Runs after every view field is assigned, so both calls can use them.
        setCaseImage();
        setupInAppPurchaseList();
    }

    @Override
    public void drinkProductListWasUpdated(final List<DrinkProduct> drinkProductList) {
        // Subscribers are called on whatever thread sets the list, so the update is posted to the
        // main thread with no delay before the superclass handles it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SupportFragment_ .super.drinkProductListWasUpdated(drinkProductList);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SupportFragment>
    {


        @Override
        public SupportFragment build() {
            // Creates the injecting subclass and hands it the arguments collected by the builder.
            SupportFragment_ fragment_ = new SupportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
