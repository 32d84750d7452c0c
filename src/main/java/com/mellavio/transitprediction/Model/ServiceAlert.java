package com.mellavio.transitprediction.Model;

/** A service-alert row of CommonModel; nothing reads its members. */
public class ServiceAlert {
}
