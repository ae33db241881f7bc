package model.index.impl
