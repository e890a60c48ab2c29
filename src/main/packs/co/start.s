# co.pak /start.s: the first command must be '0' (open a stage pack)
0/0.pak
1/01.s
