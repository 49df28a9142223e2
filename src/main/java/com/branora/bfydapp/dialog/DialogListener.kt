package com.branora.bfydapp.dialog
