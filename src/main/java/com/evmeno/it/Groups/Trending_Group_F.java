/*
 * Loads the groups for the "tranding" request type into a list and opens a public group chat when
 * a row is tapped. onCreateView sets up the RecyclerView, the adapter and the colour palette, then
 * calls GetGroups. The Volley reply goes to Parse_groups, which rebuilds the shared array_list in
 * place and notifies the adapter. A tap hides the keyboard, checks permissions and replaces the
 * main menu content with the chat fragment.
 */
package com.evmeno.it.Groups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evmeno.it.Chat.Group.Group_Chat_F;
import com.evmeno.it.Functions;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trending_Group_F extends RootFragment {
    Context context;

    View view;
    /**
     * The same list object the adapter was built with; it is changed in place so the adapter sees
     * every update.
     */
    ArrayList<Group_GetSet> array_list;
    Group_Adapter adapter;
    RecyclerView grouplist;


    ProgressBar progress_loader;

    /**
     * Colour ints from resources; each parsed group gets one at random for its swatch.
     */
    int[] androidColors;

    public Trending_Group_F() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_groups, container, false);
        context = getContext();

        progress_loader = (ProgressBar) view.findViewById(R.id.progress_loader);
        array_list = new ArrayList<>();
        grouplist = (RecyclerView) view.findViewById(R.id.grouplist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        grouplist.setLayoutManager(linearLayoutManager);
        grouplist.setHasFixedSize(false);


        adapter = new Group_Adapter(context, array_list, new Group_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group_GetSet item) {

                Functions.hideSoftKeyboard(getActivity());

                // Opens the chat only if check_permissions returns true.
                if (Functions.check_permissions(getActivity())) {
                    GroupchatFragment(item.id, item.name);
                }
            }
        });
        grouplist.setAdapter(adapter);

        // Read before GetGroups runs, so Parse_groups can index the palette when the reply
        // arrives.
        androidColors = context.getResources().getIntArray(R.array.androidcolors);


        GetGroups();

        return view;
    }

    public void GetGroups() {
        progress_loader.setVisibility(View.VISIBLE);

        JSONObject json = new JSONObject();
        try {
            // The request body is {"type":"tranding"}; the server picks the room set from this
            // value.
            json.put("type", "tranding");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("resp",json.toString());
        RequestQueue queue = Functions.queue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Variables.getAllChatRoom, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley calls this listener on the main thread, so the views can be
                        // updated directly.
                        String res = response.toString();
                        Log.d("responce", res);
                        Parse_groups(res);

                        // The loader hides after parsing, whatever code the reply carried.
                        progress_loader.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("respo", error.toString());
                progress_loader.setVisibility(View.GONE);
                Toast.makeText(context, "Could not load groups", Toast.LENGTH_SHORT).show();
            }
        });

        // Each attempt waits up to 30000 ms, with Volley's default retries and backoff.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue cache is emptied first, so the result comes from the network and not from an
        // earlier reply.
        queue.getCache().clear();
        queue.add(jsonObjReq);
    }

    public void Parse_groups(String val) {
        try {
            JSONObject jsonObj = new JSONObject(val);
            // A missing code reads as "", so only a reply whose code is "200" replaces the rows.
            if (jsonObj.optString("code").equals("200")) {

                // Clearing first makes a reload replace the list instead of appending to it.
                array_list.clear();
                JSONArray jsonArray = jsonObj.getJSONArray("msg");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    Group_GetSet group=new Group_GetSet();

                    group.id = jobj.optString("id");
                    group.name = jobj.optString("name");
                    // The colour is picked at random on every parse, with an index from 0 to
                    // length minus 1, so a group's swatch can differ after a reload.
                    group.imageColor = androidColors[new Random().nextInt(androidColors.length)];
                    array_list.add(group);
                }

                // Redraws from the rebuilt list, which is the adapter's displayed list until a
                // filter swaps it.
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the chat fragment with its arguments and swaps it into the main menu container.
     */
    public void GroupchatFragment(String id,String groupname) {
        Group_Chat_F groupchat_fragment = new Group_Chat_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit slides, so Back animates in the opposite direction.
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);


        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", groupname);
        // The picture is passed as the text "null", not as a null value.
        bundle.putString("picture", "null");
        bundle.putBoolean("is_public_chat", true);
        groupchat_fragment.setArguments(bundle);


        // With the back stack entry, Back restores this list rather than leaving the screen.
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, groupchat_fragment).commit();
    }
}
