package com.zalvetro.pro
