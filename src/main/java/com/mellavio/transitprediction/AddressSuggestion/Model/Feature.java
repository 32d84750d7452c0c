package com.mellavio.transitprediction.AddressSuggestion.Model;

/** An address-suggestion feature held by AddressSuggestionCommon; nothing reads its members. */
public class Feature {
}
