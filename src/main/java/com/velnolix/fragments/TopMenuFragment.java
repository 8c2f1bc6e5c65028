/*
 * Fetches the store categories from the server into a side-menu list, and on a tap opens a store
 * list filtered by that category. The categories list and the adapter are filled together in the
 * same order. A row's position therefore indexes the matching CategoryModel, and the tap handler
 * depends on that.
 */
package com.velnolix.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.http.RestServer;
import com.velnolix.models.CategoryModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class   : TopMenuFragment
 * Package : com.velnolix.fragments
 * Deskripsi : Daftar kategori toko di menu samping.
 * */
public class TopMenuFragment extends ListFragment {

	/**
	 * Kept parallel to listAdapter: entry i is the category whose name is shown in row i.
	 */
	private ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
	private ArrayAdapter<String> listAdapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// the rows take a dark theme's light text, to read on the menu's dark colour
		listAdapter = new ArrayAdapter<String>(
				new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo), android.R.layout.simple_list_item_1);
		setListAdapter(listAdapter);

		RestServer.get("/api/v2/categories", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// A repeated reply replaces the entries rather than appending to them, so both
				// lists stay the same length.
				categories.clear();
				listAdapter.clear();
				for (int i = 0; i < response.length(); i++) {
					// An entry without category_id or category_name throws and is skipped in both
					// lists together, so positions stay aligned. A missing category_icon is
					// allowed and becomes null.
					try {
						JSONObject obj = response.getJSONObject(i);
						CategoryModel category = new CategoryModel();
						category.setId(obj.getString("category_id"));
						category.setName(obj.getString("category_name"));
						category.setIcon(obj.optString("category_icon", null));
						categories.add(category);
						listAdapter.add(category.getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Until the reply arrives both lists are empty, so there is no row to tap.
		CategoryModel category = categories.get(position);
		MainActivity activity = (MainActivity) getActivity();

		// Handed to the new FrontpageFragment as its arguments: the store endpoint, a category
		// request parameter holding the tapped category's id, and the category name as the title.
		RequestParams requestParams = new RequestParams();
		requestParams.put("category", category.getId());
		Bundle bundle = new Bundle();
		bundle.putString("url", "/api/v2/stores");
		bundle.putSerializable("requestParams", requestParams);
		bundle.putString("title", category.getName());

		// the list is not the front page, so an empty reply reads as an empty category
		activity.onFrontpage(false);
		FrontpageFragment fragment = new FrontpageFragment();
		fragment.setArguments(bundle);
		// Replacing the content under the front page's tag and adding the change to the back stack
		// lets Back return to the previous content.
		getFragmentManager().beginTransaction()
				.replace(R.id.content, fragment, FrontpageFragment.TAG_FRONTPAGE_FRAGMENT)
				.addToBackStack(null)
				.commit();
		activity.showContent();
	}
}
