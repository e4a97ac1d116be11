package com.drarovik.burn.bean;

public class TheTestTypeResult {
}
