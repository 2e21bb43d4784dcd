/*
 * Shows the wishlist's products in a grid and opens the detailed list at a tapped product. Each
 * onResume finds the grid, registers this fragment for item taps and calls reload, which asks
 * MyPandoraFactory for the wishlist with this fragment as callback. The returned list, and any
 * list later passed to dataUpdated, goes through updateAdapter, which needs _grid already set by
 * onResume. A tap publishes the current list to Channel and starts DetailedList at the tapped
 * position.
 */
package net.prirovio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.activities.DetailedList;
import net.prirovio.activities.MyPandora;
import net.prirovio.adapter.PandoraCoverAdapter;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.webservice.ServiceHelperCallback;

public class WishlistFragment extends Fragment
                              implements View.OnClickListener, ServiceHelperCallback, MyPandoraFactory.PandoraCallback, AdapterView.OnItemClickListener
{

   private GridView _grid;
   private boolean  _firstRun = true;
   
   /**
    * List currently shown in the grid; the same list is handed to Channel on a tap, so grid
    * positions index straight into it.
    */
   private List<Product> _products;

   private Handler _handler = new Handler();
   
   public static WishlistFragment createInstance()
   {
      WishlistFragment fragment = new WishlistFragment();
      return fragment;
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
   {
      View v = inflater.inflate(R.layout.wishlist_fragment, container, false);
      return v;

   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      // The layout inflated in onCreateView is what getView returns here.
      _grid = (GridView)this.getView().findViewById(R.id.grid);
      _grid.setOnItemClickListener(this);
      this.reload();
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onClick(View view)
   {
      int id = view.getId();
   }

   @Override
   public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
   {
      // Ignores taps before any list has arrived and positions past its end: with 3 products,
      // position 3 gives 4 > 3 and returns.
      if(_products == null || position + 1 > _products.size())
         return;
      
      MyApplication.INSTANCE.trackPage("/App/MyPandora/Wishlist/Product");
      
      Channel.INSTANCE.add("searchlist", _products);
      // Open the detailed product list at the tapped wishlist item
      Intent detailedIntent = new Intent(this.getActivity().getApplicationContext(),DetailedList.class);
      // The extras name the Channel key and the tapped position within the published list.
      detailedIntent.putExtra("channel", "searchlist");
      detailedIntent.putExtra("index", position);
      detailedIntent.putExtra("tab", 3);
      this.startActivity(detailedIntent);
      
      this.getActivity().overridePendingTransition(0, R.anim.fadeout); 
   }

   @Override
   public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply)
   {
   }

   @Override
   public void onServiceFailed(int serviceID, Exception e)
   {
   }

   public void reload()
   {
      _products = MyPandoraFactory.INSTANCE.getWishlist(this);
      this.updateAdapter();
   }
   
   private void updateAdapter()
   {
      // With no activity attached nothing is redrawn; the cast requires the host activity to be
      // MyPandora.
      MyPandora act = (MyPandora)getActivity();
      if(act != null)
      {
         boolean largeImages = act.useLargeImages(); 
         // Large images give 2 columns, otherwise 4; the same flag goes to the adapter so cells
         // match the column count.
         _grid.setNumColumns(largeImages ? 2 : 4);
         
         _grid.setAdapter(new PandoraCoverAdapter(this.getActivity().getApplicationContext(),this.getActivity().getLayoutInflater(), _products, largeImages));
      }
   }

   @Override
   public void dataUpdated(List<Product> products)
   {
      _products = products;
      this.updateAdapter();
   }

}
