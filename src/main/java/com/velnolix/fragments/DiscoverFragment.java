package com.velnolix.fragments;

/*
 * Class   : DiscoverFragment
 * Package : com.velnolix.fragments
 * Deskripsi : Daftar toko yang tersimpan, ditampilkan seperti halaman depan.
 * */
public class DiscoverFragment extends FrontpageFragment {
}
